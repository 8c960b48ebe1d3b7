package unnamed;

/**
 * One row of a RowList: a cell per string, derived from the host, with its anchor and its width
 * in percent.
 */
final class Row {
    final Button[] cells;
    final int[] aligns;
    final int[] widths;

    Row(final String[] texts, final int[] aligns, final int[] widths, final Button host) {
        this.cells = new Button[texts.length];
        for (int i = 0; i < texts.length; i++) {
            this.cells[i] = host.derive(texts[i]);
        }
        this.aligns = aligns;
        this.widths = widths;
    }
}
