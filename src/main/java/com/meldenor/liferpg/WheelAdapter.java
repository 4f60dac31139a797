package com.meldenor.liferpg;

/**
 * Data source for a text wheel: items are strings fetched by index.
 */
public interface WheelAdapter {

    /**
     * @return the item's count
     */
    public int getItemsCount();
    
    /**
     * @return the item at the specific position
     */
    public String getItem (int index);
    
    /**
     * @return the maximum length of the item 
     */
    public int getMaximumLength ();
}
