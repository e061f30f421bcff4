/*
 * Draws a static vertical menu of text rows that sits just above a bottom strip of select/back
 * labels, and moves a highlight through it. layoutRows must run after rows and rowCount are set so
 * that listTop and rowGap are known. scrollY holds the top of the highlighted row; scrollUp and
 * scrollDown step it by one pitch (font height plus rowGap) and repaint only the two affected
 * rows. Each row's text comes from column SeldeNor.MathsCanvas.selectedIndex and is trimmed to the
 * screen width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListPanel{
  /**
   * rows[i][c] is row i's text; the column c read everywhere is
   * SeldeNor.MathsCanvas.selectedIndex.
   */
  public static String[][] rows=null;
  public static int rowCount=0;
  public static int listTop=0;
  /**
   * Added to the font height to give each row's pitch; layoutRows can only lower it.
   */
  private static int rowGap=10;
  public static int selectedIndex=0;
  public static int savedIndex;
  public static int scrollY=0;
  public static int firstVisible=0;
  public static boolean enabled=false;
  public ListPanel(){
    super();
  }
  public static void drawList(final Graphics g){
    SeldeNor.TextRenderer.drawHeaderText(
      g,
      SeldeNor.Resources.selectLabel[SeldeNor.MathsCanvas.selectedIndex],
      SeldeNor.Resources.backLabel[SeldeNor.MathsCanvas.selectedIndex],
      ScreenSize.height-BaseCanvas.smallFont.getHeight());
    drawRows(g,0,listTop);
  }
  // selects the row under the given y coordinate
  public static boolean hitRow(final int y){
    boolean inside;
    inside=((y>listTop)&(y<(ScreenSize.height-BaseCanvas.smallFont.getHeight())));
    if(!(inside)){
      return false;
    }
    selectedIndex=0;
    // Example: with listTop 174 and pitch 26, y 210 falls past row 0 (174 to 199) into row 1, so
    // selectedIndex becomes 1.
    for(int rowTop=listTop;rowTop<(ScreenSize.height-BaseCanvas.smallFont.getHeight());){
      if((y>=rowTop)&(y<(rowTop+BaseCanvas.smallFont.getHeight()+rowGap))){
        break;
      }
      selectedIndex=(selectedIndex+1);
      rowTop=(rowTop+BaseCanvas.smallFont.getHeight()+rowGap);
    }
    return true;
  }
  public static void layoutRows(){
    // Stacks the rows upward from the label strip: screen height 320, font 16, gap 10 and 5 rows
    // give listTop 304 - 130 = 174. With 8 rows on a 160-pixel screen listTop would be -64, so the
    // gap becomes 144/8 - 16 = 2 and listTop becomes 0.
    listTop=((ScreenSize.height-BaseCanvas.smallFont.getHeight())-(rowCount*(BaseCanvas.smallFont.getHeight()+rowGap)));
    if(listTop<0){
      // shrink the gap so that all rows fit on screen
      rowGap=((ScreenSize.height-BaseCanvas.smallFont.getHeight())/rowCount-BaseCanvas.smallFont.getHeight());
      if(rowGap<0){
        rowGap=0;
      }
      listTop=((ScreenSize.height-BaseCanvas.smallFont.getHeight())-(rowCount*(BaseCanvas.smallFont.getHeight()+rowGap)));
    }
  }
  public static void drawItem(final Graphics g,final int fillColor,final int textColor){
    g.setColor(fillColor);
    g.fillRect(0,scrollY,ScreenSize.width-2,BaseCanvas.smallFont.getHeight()+rowGap);
    g.setFont(BaseCanvas.smallFont);
    g.setColor(textColor);
    g.drawString(
      SeldeNor.MenuState2.fitText(rows[selectedIndex][SeldeNor.MathsCanvas.selectedIndex],ScreenSize.width,BaseCanvas.smallFont),
      1,
      scrollY+rowGap/2,
      20);
    g.setColor(Colors.WHITE);
    g.drawRect(0,scrollY,ScreenSize.width-2,BaseCanvas.smallFont.getHeight()+rowGap);
  }
  private static void drawRows(final Graphics g,final int first,int top){
    g.setFont(BaseCanvas.smallFont);
    // Background and outline cover all rowCount rows plus one pixel, starting one pixel above top.
    SeldeNor.DemoMessages.fillBanner(g,(((rowCount*(BaseCanvas.smallFont.getHeight()+rowGap))+1)),0,(top-1));
    g.setColor(13884671);
    g.drawRect(0,(top-1),
      ScreenSize.width,(((rowCount*(BaseCanvas.smallFont.getHeight()+rowGap))+1)));
    for(int row=1;row<=rowCount;){
      g.setColor(Colors.BLUE);
      g.drawString(
        SeldeNor.MenuState2.fitText(rows[first+row-1][SeldeNor.MathsCanvas.selectedIndex],ScreenSize.width,BaseCanvas.smallFont),
        1,
        top+rowGap/2,
        20);
      g.setColor(Colors.WHITE);
      g.drawRect(0,top,ScreenSize.width-2,BaseCanvas.smallFont.getHeight()+rowGap);
      top=(top+BaseCanvas.smallFont.getHeight()+rowGap);
      row=(row+1);
    }
  }
  public static void scrollUp(final Graphics g){
    scrollY-=(BaseCanvas.smallFont.getHeight()+rowGap);
    // Going above listTop means the highlight is already on the top row, so scrollY is restored
    // and the whole list is redrawn starting at the new selection.
    if(scrollY<listTop){
      scrollY+=(BaseCanvas.smallFont.getHeight()+rowGap);
      if(selectedIndex>0){
        selectedIndex-=1;
        firstVisible=selectedIndex;
        drawRows(g,selectedIndex,listTop);
      }
    }else{
      scrollY+=(BaseCanvas.smallFont.getHeight()+rowGap);
      if(selectedIndex!=0){
        // Repaints the old row in the normal colours, then highlights the row one pitch above in
        // green with white text.
        drawItem(g,13884671,Colors.BLUE);
        selectedIndex--;
        scrollY-=(BaseCanvas.smallFont.getHeight()+rowGap);
        drawItem(g,Colors.GREEN,Colors.WHITE);
      }
    }
  }
  public static void scrollDown(final Graphics g){
    scrollY+=(BaseCanvas.smallFont.getHeight()+rowGap);
    if(scrollY>=(listTop+rowCount*(BaseCanvas.smallFont.getHeight()+rowGap))){
      scrollY-=(BaseCanvas.smallFont.getHeight()+rowGap);
      if(selectedIndex+1<rowCount){
        selectedIndex+=1;
        // Chosen so that the newly selected row is the last of the rowCount rows drawRows paints.
        firstVisible=selectedIndex-rowCount+1;
        drawRows(g,firstVisible,listTop);
      }
    }else{
      scrollY-=(BaseCanvas.smallFont.getHeight()+rowGap);
      drawItem(g,13884671,Colors.BLUE);
      selectedIndex+=1;
      scrollY+=(BaseCanvas.smallFont.getHeight()+rowGap);
      drawItem(g,Colors.GREEN,Colors.WHITE);
    }
  }
}
