package app.exams;

import function.Function1;

import jvm.BooleanRef;
import jvm.Intrinsics;

import runtime.Unit;

import text.Strings;

/**
 * Called once per line; sets the shared flag when the line contains the fixed substring. Both
 * variants act alike.
 */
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
                if (Strings.contains(line, "magisk")) {
                    // Never cleared here, so one matching line keeps the flag true for the whole
                    // scan.
                    $mountPointsExist.element = true;
                }
                return Unit.INSTANCE;
            default:
                BooleanRef $magIskLibsExist = this.$any;
                Intrinsics.checkNotNullParameter($magIskLibsExist, "$magIskLibsExist");
                Intrinsics.checkNotNullParameter(line, "line");
                if (Strings.contains(line, "magisk")) {
                    $magIskLibsExist.element = true;
                }
                return Unit.INSTANCE;
        }
    }
}
