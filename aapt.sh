# Unpacks each AAR dependency, puts its classes into target/classes, and links the app's and the
# libraries' resources with Debian's aapt: R for every package, target/resources.ap_ for Robolectric.
set -e
S=""; P=""
mkdir -p target/classes
for a in target/aars/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  [ -f $d/classes.jar ] && (cd target/classes && jar xf ../../$d/classes.jar)
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd target/classes && jar xf ../../$j); done
  [ -d "$d/res" ] && sed -i 's#<id name=#<item type="id" name=#' $d/res/values/values.xml 2>/dev/null || true
  [ -d "$d/res" ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
# Signatures and manifests go; Kotlin's module files stay (they index top-level functions).
find target/classes/META-INF -type f ! -name '*.kotlin_module' -delete
mkdir -p target/generated-sources/r target/phone-path
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
