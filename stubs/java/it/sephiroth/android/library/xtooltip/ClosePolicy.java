// Stand-in for xtooltip's ClosePolicy: only touch-anywhere-consume exists, which every Tooltip.show applies.
package it.sephiroth.android.library.xtooltip;

public class ClosePolicy {

    public static final Companion Companion = new Companion();

    public static class Companion {
        public ClosePolicy getTOUCH_ANYWHERE_CONSUME() {
            return new ClosePolicy();
        }
    }
}
