/*
 * Per-line callback that sets a shared BooleanRef to true when a line contains the lowercase
 * substring magisk. The caller reads the flag after feeding every line, and it is never reset to
 * false. Both variant values behave identically and differ only in the names their null checks
 * report.
 */
package app.exams;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.text.StringsKt;

public final class MagiskMountCheck implements Function1 {
    public final int variant;
    public final BooleanRef $any;

    public MagiskMountCheck(BooleanRef booleanRef, int variant) {
        this.variant = variant;
        this.$any = booleanRef;
    }

    @Override
    public final Object invoke(Object value) {
        int variant = this.variant;
        String line = (String) value;
        switch (variant) {
            case 0:
                BooleanRef $mountPointsExist = this.$any;
                Intrinsics.checkNotNullParameter($mountPointsExist, "$mountPointsExist");
                Intrinsics.checkNotNullParameter(line, "line");
                // The search is case-sensitive, so a line containing only MAGISK or Magisk leaves
                // the flag unchanged.
                if (StringsKt.contains(line, "magisk", false)) {
                    $mountPointsExist.element = true;
                }
                return Unit.INSTANCE;
            default:
                BooleanRef $magIskLibsExist = this.$any;
                Intrinsics.checkNotNullParameter($magIskLibsExist, "$magIskLibsExist");
                Intrinsics.checkNotNullParameter(line, "line");
                if (StringsKt.contains(line, "magisk", false)) {
                    $magIskLibsExist.element = true;
                }
                return Unit.INSTANCE;
        }
    }
}
