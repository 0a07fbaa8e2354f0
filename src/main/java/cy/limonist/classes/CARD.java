/*
 * Holds a list of CardItem objects plus an optional selected card. The selection starts as null
 * and is set either together with the list or on its own.
 */
package cy.limonist.classes;

import java.util.ArrayList;

public class CARD
{
    private CardItem selected_card=null;
    private ArrayList<CardItem> cards;

    public CARD(ArrayList<CardItem> _cards)
    {
        this.cards=_cards;
        this.selected_card=null;
    }

    public ArrayList<CardItem> getCards()
    {
        return cards;
    }

    public void setCards(ArrayList<CardItem> cards,CardItem _selected_card)
    {
        this.cards = cards;
        this.selected_card=_selected_card;
    }

    /**
     * Replaces only the list and keeps the current selection, even when that card is not in the
     * new list.
     */
    public void setCards(ArrayList<CardItem> cards)
    {
        this.cards = cards;
    }

    public CardItem getSelected_card()
    {
        return selected_card;
    }

    public void setSelected_card(CardItem selected_card)
    {
        this.selected_card = selected_card;
    }
}
