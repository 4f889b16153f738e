/*
 * Keeps only the label out of its seven constructor arguments and returns it from getLabel.
 */
package collage.ui;

public class LabelInfo {
    public String label;

    public LabelInfo(String resourceName, String packName, int backgroundResId, String label, int filterId, int repeatValueType, int repeatCount){
        this.label = label;
    }

    public String getLabel(){
        return label;
    }
}
