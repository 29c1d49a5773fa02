/*
 * Per-line callback that sets a shared BooleanRef when the line contains any name from a list of
 * library names. The caller keeps the BooleanRef, feeds lines one at a time and reads element
 * afterwards. The flag is only ever set to true and never cleared, so a single match on any line
 * sticks. Both variant values run the same logic and differ only in the parameter names their null
 * checks report.
 */
package app.exams;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.text.StringsKt;

public final class LibraryNameMatcher implements Function1 {
    public final int variant;
    public final List libraries;
    public final BooleanRef libraryFound;

    /**
     * The list and the BooleanRef are kept by reference, so changes the caller makes to the list
     * show up in later calls.
     */
    public LibraryNameMatcher(List list, BooleanRef booleanRef, int variant) {
        this.variant = variant;
        this.libraries = list;
        this.libraryFound = booleanRef;
    }

    @Override
    public final Object invoke(Object value) {
        int variant = this.variant;
        String line = (String) value;
        switch (variant) {
            case 0:
                List $fridaLibraries = this.libraries;
                Intrinsics.checkNotNullParameter($fridaLibraries, "$fridaLibraries");
                BooleanRef $isFridaExist = this.libraryFound;
                Intrinsics.checkNotNullParameter($isFridaExist, "$isFridaExist");
                // A null line throws NullPointerException from the Kotlin null check before any
                // matching starts.
                Intrinsics.checkNotNullParameter(line, "line");
                if (!$fridaLibraries.isEmpty()) {
                    Iterator it = $fridaLibraries.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        // Matching is a case-sensitive substring search. Scanning stops at the
                        // first name found, and an empty list leaves the flag untouched.
                        if (StringsKt.contains(line, (String) it.next(), false)) {
                            $isFridaExist.element = true;
                            break;
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                List $suspiciousLibs = this.libraries;
                Intrinsics.checkNotNullParameter($suspiciousLibs, "$suspiciousLibs");
                BooleanRef $libExist = this.libraryFound;
                Intrinsics.checkNotNullParameter($libExist, "$libExist");
                Intrinsics.checkNotNullParameter(line, "line");
                if (!$suspiciousLibs.isEmpty()) {
                    Iterator it2 = $suspiciousLibs.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        if (StringsKt.contains(line, (String) it2.next(), false)) {
                            $libExist.element = true;
                            break;
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
