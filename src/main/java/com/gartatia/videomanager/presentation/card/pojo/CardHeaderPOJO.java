/*
 * Title, description and label shown at the top of a card, with a toString that prints all three
 * fields.
 */
package com.gartatia.videomanager.presentation.card.pojo;

public class CardHeaderPOJO {

    public String title;
    public String desc;
    public String label;

    @Override
    public String toString() {
        return "CardHeaderPOJO{" +
                "39, title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
