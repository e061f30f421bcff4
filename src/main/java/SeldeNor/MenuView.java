/*
 * Draws a vertical list menu on a MIDP Graphics canvas and moves a highlight through it, keeping
 * all layout and selection state in static fields of Resources and reading the font and language
 * index from MathsCanvas. drawMenu can first choose between menu 4 and menu 5. It then places the
 * window above a bottom strip one font line high, draws the soft-key header, and draws the rows
 * through drawItems. scrollUp and scrollDown move the highlight one row at a time and redraw the
 * whole window from a new first item when the cursor would leave it. isTouchInsideMenu turns a
 * pointer y position into a row index, computeLayout fits the window to the screen, and initLabels
 * fills the table the rows are drawn from.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so all callers share the same selection and layout fields in Resources.
 */
public final class MenuView {
    // indexed as [item][menu][language]
    static final String labels[][][] = new String[10][10][7];

    /**
     * Mode 1 also chooses the menu and recomputes menuTop; any other mode reuses the menuId,
     * visibleCount and menuTop already stored and only repaints.
     */
    static void drawMenu(Graphics gc, int mode) {
        if (mode == 1) {
            FunctionTable.initSystemProps();
            // the stored values decide between menu 4 (four items) and menu 5 (three items)
            if (!Resources.platformName.equals(Resources.platformProp) ||
                !Resources.registeredProfile.equals(Resources.platformInfo)) {
                // The visible row count and the menu's item count are both 4, so the whole menu
                // fits in the window without scrolling.
                Resources.menuId = 4; Resources.visibleCount = 4; Resources.itemCounts[Resources.menuId] = 4;
            } else {
                // parseDouble and parseInt throw NumberFormatException on text that is not a
                // number, and nothing here catches it, so drawMenu ends before anything is drawn.
                // The cast truncates toward zero: expiryValue "12.7" and expiryCheck "12" give 12
                // == 12 and select menu 5.
                double lv = Double.parseDouble(Resources.expiryValue);
                int rv = Integer.parseInt(Resources.expiryCheck);
                // Three visible rows for a three-item menu. If the truncated value differs from
                // the integer, none of these fields is set, so the menuId and counts from an
                // earlier call stay in use.
                if ((int) lv == rv) { Resources.menuId = 5; Resources.visibleCount = 3; Resources.itemCounts[Resources.menuId] = 3; }
                else { lv = Double.parseDouble(Resources.expiryValue); rv = Integer.parseInt(Resources.expiryCheck); }
            }
            // Stacks visibleCount rows of font height + padding upward from a bottom strip one
            // font line high, where the header text below is drawn. With screenHeight 320, font
            // height 20, padding 6 and 4 rows: 320 - 20 - 4 * 26 = 196.
            Resources.menuTop = Resources.screenHeight - MathsCanvas.font.getHeight() - Resources.visibleCount * (MathsCanvas.font.getHeight() + Resources.padding);
        }
        // In the language or keypad menu the left soft-key label is empty and only the back label
        // shows; selectedIndex picks the label language and is the same index used as the third
        // dimension of labels.
        if (MathsCanvas.languageMenu || MathsCanvas.keypadMenu)
            TextRenderer.drawHeaderText(gc, "", Resources.backLabel[MathsCanvas.selectedIndex], Resources.screenHeight - MathsCanvas.font.getHeight());
        else
            TextRenderer.drawHeaderText(gc, Resources.selectLabel[MathsCanvas.selectedIndex], Resources.backLabel[MathsCanvas.selectedIndex], Resources.screenHeight - MathsCanvas.font.getHeight());
        // Rows span the full screen width; each row frame is drawn at itemWidth - 2.
        Resources.itemWidth = Resources.screenWidth;
        // The window is always drawn from item 0 at menuTop, whatever firstVisible holds, and
        // drawItems paints no highlight.
        drawItems(gc, 0, Resources.menuTop);
    }

    /**
     * Returns false when the pointer lies outside the band between menuTop and the bottom strip,
     * both borders excluded. Otherwise it sets selectedItem to the row offset from the window top,
     * without adding firstVisible, and returns true.
     */
    static boolean isTouchInsideMenu() {
        int top = Resources.menuTop;
        // The non-short-circuit & evaluates both comparisons; neither has side effects, so the
        // result is the same as with &&.
        if (!(Resources.touchY > top & Resources.touchY < Resources.screenHeight - MathsCanvas.font.getHeight()))
            return false;
        // Reset so the walk below counts rows from zero.
        Resources.selectedItem = 0;
        // walk down the rows until the one containing the pointer is found
        if (top < Resources.screenHeight - MathsCanvas.font.getHeight())
            while (!(Resources.touchY >= top & Resources.touchY < top + MathsCanvas.font.getHeight() + Resources.padding)) {
                Resources.selectedItem++;
                top += MathsCanvas.font.getHeight() + Resources.padding;
                // A pointer that falls exactly on a row border belongs to the row below it. If no
                // row matches, the walk runs to the bottom, and the method still returns true with
                // selectedItem past the last row it crossed.
                if (top >= Resources.screenHeight - MathsCanvas.font.getHeight()) return true;
            }
        return true;
    }

    /**
     * May change padding, which every other method reads as part of the row height; changing it
     * after rows are drawn makes hit tests and scrolling use a row height different from the one
     * on screen.
     */
    static void computeLayout() {
        Resources.menuTop = Resources.screenHeight - MathsCanvas.font.getHeight() - Resources.visibleCount * (MathsCanvas.font.getHeight() + Resources.padding);
        // shrink the row padding when the menu does not fit on screen
        if (Resources.menuTop < 0) {
            // Spreads the space above the bottom strip evenly over the rows, rounding down. With
            // screenHeight 160, font height 16, padding 6 and 8 rows, menuTop is 144 - 8*22 = -32,
            // so padding becomes 144/8 - 16 = 2 and menuTop recomputes to 144 - 8*18 = 0.
            Resources.padding = (Resources.screenHeight - MathsCanvas.font.getHeight()) / Resources.visibleCount - MathsCanvas.font.getHeight();
            // A font taller than its share of the screen gives negative padding, which is clamped
            // to 0; menuTop can then still be negative. With screenHeight 160, font height 20 and
            // 8 rows, padding is 140/8 - 20 = -3, clamped to 0, and menuTop is 140 - 160 = -20.
            if (Resources.padding < 0) Resources.padding = 0;
            Resources.menuTop = Resources.screenHeight - MathsCanvas.font.getHeight() - Resources.visibleCount * (MathsCanvas.font.getHeight() + Resources.padding);
        }
    }

    /**
     * Repaints the single row at Resources.menuY for Resources.selectedItem using the given
     * background and text colours. Callers pass 0xD3DCFF/blue for a normal row and 0x842B/white
     * for the highlighted row.
     */
    static void drawItem(Graphics gc, int bg, int fg) {
        // The fill covers the whole row first, so the old text and highlight are hidden before the
        // new label is drawn.
        gc.setColor(bg);
        gc.fillRect(Resources.menuX, Resources.menuY, Resources.itemWidth - 2, MathsCanvas.font.getHeight() + Resources.padding);
        gc.setFont(MathsCanvas.font);
        gc.setColor(fg);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, and half the padding above the text centres
        // it in the row when padding is even. The label is looked up by selectedItem as an
        // absolute item index, so menuY must already be the y of that item's row.
        gc.drawString(MenuState2.fitText(labels[Resources.selectedItem][Resources.menuId][MathsCanvas.selectedIndex], Resources.itemWidth, MathsCanvas.font), Resources.menuX + 1, Resources.menuY + Resources.padding / 2, 20);
        gc.setColor(16777215);
        // The white frame is drawn after the fill; if the order were swapped, the fill would cover
        // the row border.
        gc.drawRect(Resources.menuX, Resources.menuY, Resources.itemWidth - 2, MathsCanvas.font.getHeight() + Resources.padding);
    }

    /**
     * Draws visibleCount rows of blue text, without highlight, from item firstIndex downward
     * starting at yStart. firstIndex + visibleCount must not exceed 10, the size of the item
     * dimension, or the label lookup throws ArrayIndexOutOfBoundsException.
     */
    private static void drawItems(Graphics gc, int firstIndex, int yStart) {
        gc.setFont(MathsCanvas.font);
        // The block height is the sum of all rows plus one pixel, and it starts one pixel above
        // the first row so that it lines up with the outer frame drawn next.
        DemoMessages.fillBanner(gc, Resources.visibleCount * (MathsCanvas.font.getHeight() + Resources.padding) + 1, Resources.menuX, yStart - 1);
        gc.setColor(13884671);
        gc.drawRect(Resources.menuX, yStart - 1, Resources.itemWidth, Resources.visibleCount * (MathsCanvas.font.getHeight() + Resources.padding) + 1);
        int y = yStart;
        // The clamp writes back to Resources, so after a menu with fewer items the smaller count
        // stays in use for later layout and scrolling until something sets it again.
        if (Resources.visibleCount > Resources.itemCounts[Resources.menuId]) Resources.visibleCount = Resources.itemCounts[Resources.menuId];
        for (int f = 1; f <= Resources.visibleCount; f++) {
            gc.setColor(255);
            // Text is fitted to screenWidth here rather than itemWidth; drawMenu sets the two
            // equal before it calls this method.
            gc.drawString(MenuState2.fitText(labels[firstIndex][Resources.menuId][MathsCanvas.selectedIndex], Resources.screenWidth, MathsCanvas.font), Resources.menuX + 1, y + Resources.padding / 2, 20);
            gc.setColor(16777215);
            gc.drawRect(Resources.menuX, y, Resources.itemWidth - 2, MathsCanvas.font.getHeight() + Resources.padding);
            // Uses the same row step as every other method, so row k lies at yStart + k * (font
            // height + padding).
            y += MathsCanvas.font.getHeight() + Resources.padding;
            firstIndex++;
        }
    }

    /**
     * First moves the cursor up one row to test whether it would leave the window, then undoes
     * that move. Both branches below work from the original menuY.
     */
    static void scrollUp(Graphics gc) {
        Resources.menuY -= MathsCanvas.font.getHeight() + Resources.padding;
        if (Resources.menuY < Resources.menuTop) {
            Resources.menuY += MathsCanvas.font.getHeight() + Resources.padding;
            // At the top of the window the list itself scrolls: the selected index drops by one
            // and becomes the first visible item, and the window is redrawn from it with menuY
            // left on the top row. At item 0 nothing changes.
            if (Resources.selectedItem > 0) { Resources.firstVisible = --Resources.selectedItem; drawItems(gc, Resources.firstVisible, Resources.menuTop); }
            return;
        }
        Resources.menuY += MathsCanvas.font.getHeight() + Resources.padding;
        // Item 0 with free room above the cursor: there is nothing to move to.
        if (Resources.selectedItem == 0) return;
        // Order matters here. The old row is repainted unhighlighted at the old menuY, and only
        // then are the index and cursor moved so the new row can be drawn highlighted.
        drawItem(gc, 13884671, 255);
        Resources.selectedItem--;
        Resources.menuY -= MathsCanvas.font.getHeight() + Resources.padding;
        drawItem(gc, 33835, 16777215);
    }

    /**
     * Raises four flags in AppFlags, Resources and MathsCanvas together; it takes no Graphics and
     * draws nothing.
     */
    static void setReady() {
        AppFlags.ready = true;
        Resources.menuReady = true;
        Resources.pending = true;
        MathsCanvas.redrawNeeded = true;
    }

    /**
     * Works like scrollUp in the downward direction: menuY is moved down one row to test it
     * against the window bottom and moved back before either branch acts.
     */
    static void scrollDown(Graphics gc) {
        Resources.menuY += MathsCanvas.font.getHeight() + Resources.padding;
        // The window bottom is menuTop + visibleCount rows. With menuTop 196, row height 26 and 4
        // rows it is 300, so a cursor on the last row at 274 steps to 300 and takes the scrolling
        // branch.
        if (Resources.menuY >= Resources.menuTop + Resources.visibleCount * (MathsCanvas.font.getHeight() + Resources.padding)) {
            Resources.menuY -= MathsCanvas.font.getHeight() + Resources.padding;
            // When another item exists, the selection advances and the window is redrawn so that
            // the new item is its last row. With 8 items, 4 visible rows and selectedItem 3, the
            // index becomes 4 and firstVisible = 4 - 4 + 1 = 1, showing items 1 to 4.
            if (Resources.selectedItem + 1 < Resources.itemCounts[Resources.menuId]) { Resources.firstVisible = ++Resources.selectedItem - Resources.visibleCount + 1; drawItems(gc, Resources.firstVisible, Resources.menuTop); }
            return;
        }
        Resources.menuY -= MathsCanvas.font.getHeight() + Resources.padding;
        // The order is the same as in scrollUp: unhighlight the old row at its y, advance the
        // index and y, then highlight. This branch does not check itemCounts; the window bound
        // above limits it, because drawItems clamps visibleCount to the item count.
        drawItem(gc, 13884671, 255);
        Resources.selectedItem++;
        Resources.menuY += MathsCanvas.font.getHeight() + Resources.padding;
        drawItem(gc, 33835, 16777215);
    }

    /**
     * Until this runs every label is null. The language slots follow the strings: 0 English, 1
     * French, 2 German, 3 Italian, 4 Spanish, 5 Portuguese. Slot 6 is never filled. Menus 4 and 5
     * get four and three items, the counts drawMenu stores for them.
     */
    static final void initLabels() {
        MenuView.labels[0][0][0] = "Open file";
        MenuView.labels[1][0][0] = "Straight line";
        MenuView.labels[2][0][0] = "MultiLinear fitting";
        MenuView.labels[3][0][0] = "Polynomial fitting";
        MenuView.labels[4][0][0] = "NonLinear fitting";
        MenuView.labels[5][0][0] = "Proceed";
        MenuView.labels[6][0][0] = "Back to menu";
        MenuView.labels[0][0][1] = "Ouvrir fichier";
        MenuView.labels[1][0][1] = "Line continue";
        MenuView.labels[2][0][1] = "Régression multilinéaire";
        MenuView.labels[3][0][1] = "Régression polynomiale";
        MenuView.labels[4][0][1] = "Régression non linéaire";
        MenuView.labels[5][0][1] = "Procéder";
        MenuView.labels[6][0][1] = "Menu principal";
        MenuView.labels[0][0][2] = "Offene datei";
        MenuView.labels[1][0][2] = "Gerade";
        MenuView.labels[2][0][2] = "Mehrgeradling";
        MenuView.labels[3][0][2] = "Polynomiale";
        MenuView.labels[4][0][2] = "Nichtlinear";
        MenuView.labels[5][0][2] = "Weitergehen";
        MenuView.labels[6][0][2] = "Zurück zum menü";
        MenuView.labels[0][0][3] = "Aprire archivio";
        MenuView.labels[1][0][3] = "Linea retta";
        MenuView.labels[2][0][3] = "Regressione multilineare";
        MenuView.labels[3][0][3] = "Regressione polinomiale";
        MenuView.labels[4][0][3] = "Regressione non lineare";
        MenuView.labels[5][0][3] = "Continui";
        MenuView.labels[6][0][3] = "Di nuovo al menu";
        MenuView.labels[0][0][4] = "Archivo abierto";
        MenuView.labels[1][0][4] = "Línea recta";
        MenuView.labels[2][0][4] = "Regresión multi-lineal";
        MenuView.labels[3][0][4] = "Regresión de polinomio";
        MenuView.labels[4][0][4] = "Regresión no lineal";
        MenuView.labels[5][0][4] = "Proceder";
        MenuView.labels[6][0][4] = "Atrás a menú";
        MenuView.labels[0][0][5] = "Abrir ficheiro";
        MenuView.labels[1][0][5] = "Linha direta";
        MenuView.labels[2][0][5] = "Regressão multi-linear";
        MenuView.labels[3][0][5] = "Regressão de polinômio";
        MenuView.labels[4][0][5] = "Regressão não linear";
        MenuView.labels[5][0][5] = "Proceder";
        MenuView.labels[6][0][5] = "Atrás a cardápio";
        MenuView.labels[0][1][0] = "Input Matrix A";
        MenuView.labels[1][1][0] = "Input vect/matr,B";
        MenuView.labels[2][1][0] = "Multiplication,A*B";
        MenuView.labels[3][1][0] = "Inverse of A";
        MenuView.labels[4][1][0] = "Determinant of A";
        MenuView.labels[5][1][0] = "(Inverse of A)*B";
        MenuView.labels[6][1][0] = "Back to menu";
        MenuView.labels[0][1][1] = "Entrée de matrice A";
        MenuView.labels[1][1][1] = "Entrée de vect/matr,B";
        MenuView.labels[2][1][1] = "Multiplication,A*B";
        MenuView.labels[3][1][1] = "Inverse de A";
        MenuView.labels[4][1][1] = "Determinant de A";
        MenuView.labels[5][1][1] = "(Inverse de A)*B";
        MenuView.labels[6][1][1] = "Menu principal";
        MenuView.labels[0][1][2] = "Matrixeingang A";
        MenuView.labels[1][1][2] = "Eingang vek/mat,B";
        MenuView.labels[2][1][2] = "Multiplikation,A*B";
        MenuView.labels[3][1][2] = "Gegenteil der Matrix";
        MenuView.labels[4][1][2] = "Determinant der A";
        MenuView.labels[5][1][2] = "(Gegenteil der A)*B";
        MenuView.labels[6][1][2] = "Zurück zum menü";
        MenuView.labels[0][1][3] = "Matrice di entrata A";
        MenuView.labels[1][1][3] = "Entrata vett/matr,B";
        MenuView.labels[2][1][3] = "Moltiplicazione,A*B";
        MenuView.labels[3][1][3] = "Inverso di A";
        MenuView.labels[4][1][3] = "Determinant diA";
        MenuView.labels[5][1][3] = "(Inverso di A)*B";
        MenuView.labels[6][1][3] = "Di nuovo al menu";
        MenuView.labels[0][1][4] = "Matriz de entrada A";
        MenuView.labels[1][1][4] = "Entrada vect/matr,B";
        MenuView.labels[2][1][4] = "Multiplicación,A*B";
        MenuView.labels[3][1][4] = "Inverso de A";
        MenuView.labels[4][1][4] = "Determinante de A";
        MenuView.labels[5][1][4] = "(Inverso de A)*B";
        MenuView.labels[6][1][4] = "Atrás a menú";
        MenuView.labels[0][1][5] = "Matriz de entrada A";
        MenuView.labels[1][1][5] = "Entrada vetor/matr,B";
        MenuView.labels[2][1][5] = "Multiplicação,A*B";
        MenuView.labels[3][1][5] = "Inversão de A";
        MenuView.labels[4][1][5] = "Determinant de A";
        MenuView.labels[5][1][5] = "(inversão de A)*B";
        MenuView.labels[6][1][5] = "Atrás a cardápio";
        MenuView.labels[0][2][0] = "Open file";
        MenuView.labels[1][2][0] = "Interpolate at";
        MenuView.labels[2][2][0] = "Back to menu";
        MenuView.labels[0][2][1] = "Ouvrir fichier";
        MenuView.labels[1][2][1] = "Interpoler à";
        MenuView.labels[2][2][1] = "Menu principal";
        MenuView.labels[0][2][2] = "Offene datei";
        MenuView.labels[1][2][2] = "Zu interpolieren ";
        MenuView.labels[2][2][2] = "Zurück zum Menü";
        MenuView.labels[0][2][3] = "Aprire archivio";
        MenuView.labels[1][2][3] = "Interpolare a";
        MenuView.labels[2][2][3] = "Di nuovo al menu";
        MenuView.labels[0][2][4] = "Abrir fichero";
        MenuView.labels[1][2][4] = "Interpoler a";
        MenuView.labels[2][2][4] = "Atrás a menú";
        MenuView.labels[0][2][5] = "Abrir ficheiro";
        MenuView.labels[1][2][5] = "Interploer";
        MenuView.labels[2][2][5] = "Atrás a menu";
        // Menu 3 fills all ten item slots, the whole first dimension of labels.
        MenuView.labels[0][3][0] = "Mean";
        MenuView.labels[1][3][0] = "Root mean square";
        MenuView.labels[2][3][0] = "Median";
        MenuView.labels[3][3][0] = "Standard deviation";
        MenuView.labels[4][3][0] = "Variance";
        MenuView.labels[5][3][0] = "Covariance";
        MenuView.labels[6][3][0] = "Correlation coefficient";
        MenuView.labels[7][3][0] = "Gaussian distribution";
        MenuView.labels[8][3][0] = "Back to menu";
        MenuView.labels[9][3][0] = "Back to menu";
        MenuView.labels[0][3][1] = "Moyenne";
        MenuView.labels[1][3][1] = "Valeur efficace";
        MenuView.labels[2][3][1] = "Médiane";
        MenuView.labels[3][3][1] = "Ecart type";
        MenuView.labels[4][3][1] = "Variance";
        MenuView.labels[5][3][1] = "Covariance";
        MenuView.labels[6][3][1] = "Coefficient de corrélation";
        MenuView.labels[7][3][1] = "Distribution guassienne";
        MenuView.labels[8][3][1] = "Retour au menu";
        MenuView.labels[9][3][1] = "Back to menu";
        MenuView.labels[0][3][2] = "Arithmetisches Mittel";
        MenuView.labels[1][3][2] = "Effektivwert";
        MenuView.labels[2][3][2] = "Median";
        MenuView.labels[3][3][2] = "Standardabweichung";
        MenuView.labels[4][3][2] = "Varianz";
        MenuView.labels[5][3][2] = "Kovarianz";
        MenuView.labels[6][3][2] = "Korrelationkoeffizient";
        MenuView.labels[7][3][2] = "Normalverteilung";
        MenuView.labels[8][3][2] = "Zurück zum Menü";
        MenuView.labels[9][3][2] = "Back to menu";
        MenuView.labels[0][3][3] = "Media";
        MenuView.labels[1][3][3] = "Valore efficace";
        MenuView.labels[2][3][3] = "Mediana";
        MenuView.labels[3][3][3] = "Deviazione standard";
        MenuView.labels[4][3][3] = "Varianza";
        MenuView.labels[5][3][3] = "Covarianza";
        MenuView.labels[6][3][3] = "Coefficiente di correlazione";
        MenuView.labels[7][3][3] = "Variabile casuale normale";
        MenuView.labels[8][3][3] = "Di nuovo al menu";
        MenuView.labels[9][3][3] = "Back to menu";
        MenuView.labels[0][3][4] = "Media aritmética";
        MenuView.labels[1][3][4] = "Valor eficaz";
        MenuView.labels[2][3][4] = "Mediana";
        MenuView.labels[3][3][4] = "Desviacion tipica";
        MenuView.labels[4][3][4] = "Varianza";
        MenuView.labels[5][3][4] = "Covarianza";
        MenuView.labels[6][3][4] = "Coeficiente de correlacion";
        MenuView.labels[7][3][4] = "Distribucion de Gauss";
        MenuView.labels[8][3][4] = "Atrás a menú";
        MenuView.labels[9][3][4] = "Back to menu";
        MenuView.labels[0][3][5] = "Média aritmética";
        MenuView.labels[1][3][5] = "Valor eficaz";
        MenuView.labels[2][3][5] = "Mediana";
        MenuView.labels[3][3][5] = "Desvio padrão";
        MenuView.labels[4][3][5] = "Variância";
        MenuView.labels[5][3][5] = "Covariância";
        MenuView.labels[6][3][5] = "Coeficiente de correlação";
        MenuView.labels[7][3][5] = "Distribuição normal";
        MenuView.labels[8][3][5] = "Atrás a menu";
        MenuView.labels[9][3][5] = "Back to menu";
        // Menu 4 puts one extra item first and then has the same three entries as menu 5, in the
        // same order.
        MenuView.labels[0][4][0] = "Activate";
        MenuView.labels[1][4][0] = "Language";
        MenuView.labels[2][4][0] = "Help";
        MenuView.labels[3][4][0] = "Configuration";
        MenuView.labels[0][4][1] = "Activer";
        MenuView.labels[1][4][1] = "Language";
        MenuView.labels[2][4][1] = "Aide";
        MenuView.labels[3][4][1] = "Configuration";
        MenuView.labels[0][4][2] = "Aktivieren";
        MenuView.labels[1][4][2] = "sprache";
        MenuView.labels[2][4][2] = "Hilfe";
        MenuView.labels[3][4][2] = "Konfiguration";
        MenuView.labels[0][4][3] = "Attivi";
        MenuView.labels[1][4][3] = "Lingua";
        MenuView.labels[2][4][3] = "Aiuto";
        MenuView.labels[3][4][3] = "Configurazione";
        MenuView.labels[0][4][4] = "Activar";
        MenuView.labels[1][4][4] = "Lengua";
        MenuView.labels[2][4][4] = "Ayuda";
        MenuView.labels[3][4][4] = "Configuración";
        MenuView.labels[0][4][5] = "Ativar";
        MenuView.labels[1][4][5] = "Língua";
        MenuView.labels[2][4][5] = "Ajuda";
        MenuView.labels[3][4][5] = "Configuração";
        MenuView.labels[0][5][0] = "language";
        MenuView.labels[1][5][0] = "Help";
        MenuView.labels[2][5][0] = "Configuration";
        MenuView.labels[0][5][1] = "Language";
        MenuView.labels[1][5][1] = "Aide";
        MenuView.labels[2][5][1] = "Configuration";
        MenuView.labels[0][5][2] = "sprache";
        MenuView.labels[1][5][2] = "Hilfe";
        MenuView.labels[2][5][2] = "Konfiguration";
        MenuView.labels[0][5][3] = "Lingua";
        MenuView.labels[1][5][3] = "Aiuto";
        MenuView.labels[2][5][3] = "Configurazione";
        MenuView.labels[0][5][4] = "Lengua";
        MenuView.labels[1][5][4] = "Ayuda";
        MenuView.labels[2][5][4] = "Configuración";
        MenuView.labels[0][5][5] = "Língua";
        MenuView.labels[1][5][5] = "Ajuda";
        MenuView.labels[2][5][5] = "Configuração";
        MenuView.labels[0][6][0] = "Evaluate";
        MenuView.labels[1][6][0] = "Insert";
        MenuView.labels[2][6][0] = "New";
        MenuView.labels[3][6][0] = "Demo";
        MenuView.labels[4][6][0] = "Open file";
        MenuView.labels[5][6][0] = "Save as";
        MenuView.labels[6][6][0] = "Help";
        MenuView.labels[7][6][0] = "Back to menu";
        MenuView.labels[0][6][1] = "Evaluer";
        MenuView.labels[1][6][1] = "Insérer";
        MenuView.labels[2][6][1] = "Nouveau";
        MenuView.labels[3][6][1] = "Demo";
        MenuView.labels[4][6][1] = "Ouvrir fichier";
        MenuView.labels[5][6][1] = "Enregistrer";
        MenuView.labels[6][6][1] = "Aide";
        MenuView.labels[7][6][1] = "Menu principal";
        MenuView.labels[0][6][2] = "Bewerten";
        MenuView.labels[1][6][2] = "Insert";
        MenuView.labels[2][6][2] = "Neu";
        MenuView.labels[3][6][2] = "Demo";
        MenuView.labels[4][6][2] = "Offene datei";
        MenuView.labels[5][6][2] = "Speichern";
        MenuView.labels[6][6][2] = "Hilfe";
        MenuView.labels[7][6][2] = "Zurück zum menü";
        MenuView.labels[0][6][3] = "valutare";
        MenuView.labels[1][6][3] = "Insert";
        MenuView.labels[2][6][3] = "nuovo";
        MenuView.labels[3][6][3] = "Demo";
        MenuView.labels[4][6][3] = "aprire archivio";
        MenuView.labels[5][6][3] = "Salva";
        MenuView.labels[6][6][3] = "Aiuto";
        MenuView.labels[7][6][3] = "menu principale";
        MenuView.labels[0][6][4] = "evaluar";
        MenuView.labels[1][6][4] = "Insert";
        MenuView.labels[2][6][4] = "nuevo";
        MenuView.labels[3][6][4] = "Demo";
        MenuView.labels[4][6][4] = "abrir fichero";
        MenuView.labels[5][6][4] = "Guardar";
        MenuView.labels[6][6][4] = "Ayuda";
        MenuView.labels[7][6][4] = "menú principal";
        MenuView.labels[0][6][5] = "avaliar";
        MenuView.labels[1][6][5] = "Insert";
        MenuView.labels[2][6][5] = "novo";
        MenuView.labels[3][6][5] = "Demo";
        MenuView.labels[4][6][5] = "abrir ficheiro";
        MenuView.labels[5][6][5] = "Guardar";
        MenuView.labels[6][6][5] = "Ajuda";
        MenuView.labels[7][6][5] = "Cardápio principal";
        // Menu 7 lists the language names in slot order, so an item index here equals a language
        // slot. Every language slot holds the same native names, so this list reads the same
        // whatever language is selected.
        MenuView.labels[0][7][0] = "English";
        MenuView.labels[1][7][0] = "Français";
        MenuView.labels[2][7][0] = "Deutsch";
        MenuView.labels[3][7][0] = "Italiano";
        MenuView.labels[4][7][0] = "Español";
        MenuView.labels[5][7][0] = "Português";
        MenuView.labels[0][7][1] = "English";
        MenuView.labels[1][7][1] = "Français";
        MenuView.labels[2][7][1] = "Deutsch";
        MenuView.labels[3][7][1] = "Italiano";
        MenuView.labels[4][7][1] = "Español";
        MenuView.labels[5][7][1] = "Português";
        MenuView.labels[0][7][2] = "English";
        MenuView.labels[1][7][2] = "Français";
        MenuView.labels[2][7][2] = "Deutsch";
        MenuView.labels[3][7][2] = "Italiano";
        MenuView.labels[4][7][2] = "Español";
        MenuView.labels[5][7][2] = "Português";
        MenuView.labels[0][7][3] = "English";
        MenuView.labels[1][7][3] = "Français";
        MenuView.labels[2][7][3] = "Deutsch";
        MenuView.labels[3][7][3] = "Italiano";
        MenuView.labels[4][7][3] = "Español";
        MenuView.labels[5][7][3] = "Português";
        MenuView.labels[0][7][4] = "English";
        MenuView.labels[1][7][4] = "Français";
        MenuView.labels[2][7][4] = "Deutsch";
        MenuView.labels[3][7][4] = "Italiano";
        MenuView.labels[4][7][4] = "Español";
        MenuView.labels[5][7][4] = "Português";
        MenuView.labels[0][7][5] = "English";
        MenuView.labels[1][7][5] = "Français";
        MenuView.labels[2][7][5] = "Deutsch";
        MenuView.labels[3][7][5] = "Italiano";
        MenuView.labels[4][7][5] = "Español";
        MenuView.labels[5][7][5] = "Português";
        MenuView.labels[0][8][0] = "Input Matrix A";
        MenuView.labels[1][8][0] = "Input vect B";
        MenuView.labels[2][8][0] = "(Inverse of A)*B";
        MenuView.labels[3][8][0] = "Back to menu";
        MenuView.labels[0][8][1] = "Entrée de matrice A";
        MenuView.labels[1][8][1] = "Entrée de vect B";
        MenuView.labels[2][8][1] = "(Inverse de A)*B";
        MenuView.labels[3][8][1] = "Menu principal";
        MenuView.labels[0][8][2] = "Matrixeingang A";
        MenuView.labels[1][8][2] = "Eingang vek B";
        MenuView.labels[2][8][2] = "(Gegenteil der A)*B";
        MenuView.labels[3][8][2] = "Zurück zum menü";
        MenuView.labels[0][8][3] = "Matrice di entrata A";
        MenuView.labels[1][8][3] = "Entrata vett B";
        MenuView.labels[2][8][3] = "(Inverso di A)*B";
        MenuView.labels[3][8][3] = "Di nuovo al menu";
        MenuView.labels[0][8][4] = "Matriz de entrada A";
        MenuView.labels[1][8][4] = "Entrada vect B";
        MenuView.labels[2][8][4] = "(Inverso de A)*B";
        MenuView.labels[3][8][4] = "Atrás a menú";
        MenuView.labels[0][8][5] = "Matriz de entrada A";
        MenuView.labels[1][8][5] = "Entrada vetor B";
        MenuView.labels[2][8][5] = "(inversão de A)*B";
        MenuView.labels[3][8][5] = "Atrás a cardápio";
        MenuView.labels[0][8][0] = "With touchscreen";
        MenuView.labels[1][8][0] = "Without touchscreen";
        MenuView.labels[0][8][1] = "Avec écran tactile";
        MenuView.labels[1][8][1] = "Sans écran tactile";
        MenuView.labels[0][8][2] = "Mit Tastbildschirm";
        MenuView.labels[1][8][2] = "Ohne Tastbildschirm ";
        MenuView.labels[0][8][3] = "Con schermo tattile";
        MenuView.labels[1][8][3] = "Senza schermo tattile";
        MenuView.labels[0][8][4] = "Con pantalla tá" + "ctil";
        MenuView.labels[1][8][4] = "Sin pantalla tá" + "ctil";
        MenuView.labels[0][8][5] = "Com tela sensível ao tato";
        MenuView.labels[1][8][5] = "Sem tela sensível ao tato";
    }
}
