/*
 * Parses text of whitespace-separated number pairs, one pair per line, into parallel arrays: the
 * raw token strings and their double values, which getValue then reads by row and column.
 * parseTable must run first, and it replaces both arrays on each call. It returns the number of
 * stored rows as a string, or null after showing an error through the canvas.
 */
package unnamed;

public final class DataTable {
	/**
	 * There is no bounds check here: line must be below the row count parseTable returned, and dim
	 * below 2.
	 */
	public final double getValue(int line, int dim) {
	    return this.values[line][dim];
	}
    public final String parseTable(int line, TextEditor textEditor, MainCanvas2 main) {
        dimension = 2;
        String selectedText = textEditor.getText();
        int numLines = 1;
        // Rows are sized as the newline count plus one, so "1 2\n3 4" gives two rows; blank lines
        // leave unused rows at the end.
        for(int i=0; i<selectedText.length(); i++) if(selectedText.charAt(i) == '\n') ++numLines;
        values = new double[numLines][dimension];
        labels = new String[numLines][dimension];
        // The parameter is reused as the count of stored rows, so skipped blank lines do not
        // advance it.
        line = 0;
        int nextNl = selectedText.indexOf('\n');
        int iLast = 0;
        try {
            while(nextNl >= 0) {//this while section is repeated below
                String testToken = selectedText.substring(iLast, nextNl);
                iLast = nextNl+1;
                nextNl = selectedText.indexOf('\n', iLast);
                TokenEnumerator st = new TokenEnumerator(testToken);
                int intCount = st.countTokens();
                if(intCount == 0) continue;
                if(intCount != dimension) {
                    main.showMessage("Incorrect number of entries.", SeldeNor.Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                    return null;
                }
                if(intCount == dimension) {
                    for(int k=0; k<dimension; ++k) {
                        this.labels[line][k] = st.nextToken();
                        this.values[line][k] = Double.valueOf(this.labels[line][k]).doubleValue();
                    }
                    ++line;
                }
            }
            // the text after the last newline
            if(iLast < selectedText.length()) {
                String testToken = selectedText.substring(iLast);
                TokenEnumerator st = new TokenEnumerator(testToken);
                int intCount = st.countTokens();
                // Unlike the loop above, a trailing piece with no tokens falls through both checks
                // and adds nothing.
                if(intCount != 0 && intCount != dimension) {
                    main.showMessage("Incorrect number of entries.", SeldeNor.Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                    return null;
                }
                if(intCount == dimension) {
                    for(int k=0; k<dimension; ++k) {
                        this.labels[line][k] = st.nextToken();
                        this.values[line][k] = Double.valueOf(this.labels[line][k]).doubleValue();
                    }
                    ++line;
                }
            }
        } catch(Exception e) {
            // Number format errors land here too; the reported line is the stored-row count plus
            // one, so blank lines are not counted.
            main.showMessage(new StringBuffer().append("Error on line ").append(line+1).append(": ").append(e.getMessage()).toString(), SeldeNor.Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
            return null;
        }
        return String.valueOf(line);
    }
    private double values[][];
    private String labels[][];
    private int dimension = 2;
}
