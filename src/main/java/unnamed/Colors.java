/*
 * Packed 0xAARRGGBB colour constants for the drawing code, plus an rgb() helper; every value comes
 * from argb, which also stores each packed result in the shared static lastColor that hashCode and
 * toString read.
 */
package unnamed;

public final class Colors{
  public static final int WHITE=argb(255,255,255,255);
  static{
    argb(192,192,192,255);
  }
  public static final int GRAY=argb(128,128,128,255);
  static{
    argb(64,64,64,255);
  }
  public static final int BLACK=argb(0,0,0,255);
  public static final int RED=argb(255,0,0,255);
  public static final int PINK=argb(255,175,175,255);
  public static final int ORANGE=argb(255,200,0,255);
  public static final int YELLOW=argb(255,255,0,255);
  public static final int GREEN=argb(0,255,0,255);
  public static final int MAGENTA=argb(255,0,255,255);
  public static final int CYAN=argb(0,255,255,255);
  public static final int BLUE=argb(0,0,255,255);
  /**
   * Shared by all callers and overwritten on every argb call, including the discarded calls in the
   * static blocks.
   */
  private static int lastColor;
  public Colors(){
    super();
  }
  /**
   * Example: rgb(255,200,0) gives 0xFFFFC800, the same value as ORANGE.
   */
  public static int rgb(int red,int green,int blue){
    return argb(red,green,blue,255);
  }
  // returns 0 if any component lies outside 0..255
  private static int argb(int red,int green,int blue,int alpha){
    // Alpha is always 0xff in the result, and each component is masked to 8 bits before shifting,
    // so lastColor is updated even when the range check below rejects the input.
    lastColor=0xff000000|((red&0xff)<<0x10)|((green&0xff)<<0x8)|(blue&0xff);
    String invalid="";
    boolean outOfRange=false;
    if((red<0||red>0xff)){
      invalid+=" Red";
      outOfRange=true;
    }
    if((green<0||green>0xff)){
      invalid+=" Green";
      outOfRange=true;
    }
    if((blue<0||blue>0xff)){
      invalid+=" Blue";
      outOfRange=true;
    }
    return outOfRange?0:lastColor;
  }
  @Override
  public final int hashCode(){
    return lastColor;
  }
  @Override
  public final boolean equals(Object other){
    return ((other instanceof Colors)&&(lastColor==lastColor));
  }
  @Override
  public final String toString(){
    // Unpacks the red, green and blue bytes of the last colour argb built, not of this particular
    // instance.
    return getClass().getName()+"["+
      "r="+(lastColor>>0x10&0xff)+","+
      "g="+(lastColor>>0x8&0xff)+","+
      "b="+(lastColor&0xff)+
    "]";
  }
}
