/*
 * Pairs a number with a label. Both constructors store a new String copy of the label, so a null
 * label throws.
 */
package unnamed;

public final class LabeledValue
{
  public final double value;
  
  public final String label;
 	
  public LabeledValue(double value, String label)
  {
  	this.value = value;
  	this.label = new String(label);
  }
  
  public LabeledValue(LabeledValue lv)
  {
  	LabeledValue that = lv;
  	this.value = lv.value;
  	this.label = new String(that.label);
  }
}
