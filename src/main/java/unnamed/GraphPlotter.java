/*
 * Draws a line chart of one or more model variables against a chosen x variable. plot takes the x
 * name from the canvas status text and a comma-separated list of y names from its output text. It
 * looks each name up in the ModelSolver given through setVariables, which must be called first.
 * For each y name it adds a data series, a legend label and a short legend stroke, then paints the
 * chart. An unknown name or an exception clears the dialog flag and shows an error instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GraphPlotter extends BorderCanvas {
     
 	public final void setVariables(ModelSolver iVars) {
		variables = iVars;
	}
    /**
     * The scale factors stay at 1.0 in this class, so toPixelX(3) is 3.
     */
    private int toPixelX(int uX) {
        return((int)(uX*scaleX));
    }
    private int toPixelY(int uY) {
        return((int)(uY*scaleY));
    }
    public final void plot(Graphics g, MainCanvas main) {
        int COLOURS[] = new int[]{
            Colors.BLUE, Colors.RED, new Colors().rgb(0, 128, 0), Colors.ORANGE,
            Colors.MAGENTA, Colors.CYAN, Colors.PINK, Colors.YELLOW
        };
        int WIDTHS[] = new int[]{4, 4, 1, 2, 3, 4};//stroke Width
        try {
            String xLabel = main.statusText;
            // A null result means the name is unknown, and plotting ends before the chart is
            // cleared.
            double[] xdata = variables.getResults(xLabel);
            if(xdata == null) {
                main.state.dialogOpen = false;
                main.showError(new StringBuffer().append(xLabel).append(" does not appear to be a valid variable.").toString(), SeldeNor.Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                return;
            }
            chart.getXAxis().setLabel(xLabel);
            String ylabel = main.outputText;//comma separated variable names
            int idxCom = ylabel.indexOf(',');
            int numVars = 0;
            // This counts commas, so "a, b, c" gives 2 and the series count below becomes 3; with
            // no comma it stays 0 for a single name.
            if(idxCom >= 0)
                for(;;) {
                    ++numVars;
                    idxCom = ylabel.indexOf(',', idxCom+1);
                    if(idxCom < 0)
                        break;
                }
            // With Resources.hasError set, seriesCount is negative, so the loop body never runs.
            if(SeldeNor.Resources.hasError)
                seriesCount = -2;
            else
                seriesCount = numVars + 1;
            // Legend items are removed and the chart cleared before rebuilding.
            LineChart _tmp = this.chart;
            _tmp.clear();
            _tmp.items.removeAllElements();
            _tmp.repaint();
            // xpos holds the vertical legend offset and ypos the horizontal one.
            int xpos = toPixelY(20);
            int ypos = toPixelX(3);
            int steps = variables.steps;
            curves.removeAllElements();
            for(int i=0; i<seriesCount; ++i) {//loop over the variables
                // Each pass takes the leading name off the list; at the last name no comma is
                // left, so ylabel keeps that name, and it later becomes the y-axis label.
                int idxComma = ylabel.indexOf(',');
                if(idxComma < 0)
                    idxComma = ylabel.length();
                String varName = ylabel.substring(0, idxComma).trim();
                if(idxComma < ylabel.length())
                    ylabel = ylabel.substring(idxComma+1);
                ylabel = ylabel.trim();
                double[] ydata = variables.getResults(varName);
                if(ydata == null) {
                    main.state.dialogOpen = false;
                    main.showError(new StringBuffer().append(varName).append(" does not appear to be a valid variable.").toString(), SeldeNor.Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
                    return;
                }
                // hasError is checked again after each lookup, so no series is added once it is
                // set.
                if(SeldeNor.Resources.hasError) return;
                int colour = Colors.BLACK;
                // Series past the eighth fall back to black, and series past the sixth to width 1.
                if(i < COLOURS.length) colour = COLOURS[i];//colour keys
                int width = 1;
                if(i < WIDTHS.length) width = WIDTHS[i];//width
                LabelItem2 curve = new LabelItem2(varName, ypos+0, xpos+0, colour);
                curves.addElement(curve);
                DataSeries curveData = new DataSeries();
                this.chart.items.addElement(curve);
                // At scale 1 the first legend stroke sits at vertical 50 - 8 = 42 and runs from 3
                // to 43 across; each later stroke is 30 lower.
                xpos += toPixelY(30);
                DataSeries genSeries = new DataSeries();
                curveData.setXFixed(true);
                genSeries.setXOffset(width);
                curveData.setXOffset(width);
                genSeries.setYOffset(colour);
                curveData.setYOffset(colour);
                genSeries.deactivate(0);
                curveData.deactivate(0);
                int temp = xpos - toPixelY(8);
                curveData.addPoint(ypos, temp);
                curveData.addPoint(ypos + toPixelX(40), temp);
                curveData.setYFixed(true);
                // Points run from index 0 to steps inclusive, so both arrays need at least steps +
                // 1 entries.
                if(steps >= 0) {
                    genSeries.addPoint(xdata[0], ydata[0]);
                    for(int k=1; k<=steps; ++k)
                        genSeries.addPoint(xdata[k], ydata[k]);
                }
                chart.addSeries(genSeries);
                chart.addSeries(curveData);
            }
            chart.getYAxis().setLabel(ylabel);
            chart.paint(g);
            EditorScreen state = main.state;
            // The status line is drawn unless editor line index 1 holds this exact text, and the
            // text page is saved and restored around it.
            if(!state.getLineText(1).equals("x1=100,x1'=-y1*x1+y2*x2")) {
                SeldeNor.TextPageCanvas.backupText();
                state.drawStatus(g);
                SeldeNor.TextPageCanvas.restoreText();
            }
            return;
        } catch(Exception e) {
            main.state.dialogOpen = false;
            main.showError(e.getMessage(), SeldeNor.Resources.errorTitles[SeldeNor.MathsCanvas.selectedIndex]);
        }
    }

    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private ModelSolver variables;
    private Vector curves = new Vector();
    private int seriesCount = 0;
    private LineChart chart = new LineChart();

}
