/*
 * Shows a list of cCreditCard entries as rows with the entry's title and an icon picked by its ID.
 * The IDs 0, -1 and -2 each get their own icon, and any other ID is drawn as a card. Rows are
 * reused through a ViewHolder kept in the view's tag, and the list passed in is read by position.
 */
package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class cCreditCardAdapter extends ArrayAdapter<cCreditCard> {
    private final Activity context;
    private final ArrayList<cCreditCard> CreditCards;

    static class ViewHolder {
        public TextView tvCreditCardTitle;
        public ImageView imgCreditCardImage;
    }

    public cCreditCardAdapter(Activity context, ArrayList<cCreditCard> CreditCards) {
        super(context, R.layout.i_credit_card, CreditCards);
        this.context = context;
        this.CreditCards = CreditCards;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cCreditCard CreditCard = new cCreditCard();
        View rowView = view;
        ViewHolder viewHolder;
        // Always overwritten by the switch below, since its default branch covers every ID not
        // matched by a case.
        int RC = R.drawable.ok_br;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.i_credit_card, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvCreditCardTitle = rowView.findViewById(R.id.tvCreditCardTitle);
            viewHolder.imgCreditCardImage = rowView.findViewById(R.id.imgCreditCardImage);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        CreditCard = CreditCards.get(position);
        viewHolder.tvCreditCardTitle.setText(CreditCard.getTitle());
        // For example, ID 0 gives plus_br, ID -1 gives tenge_br and ID -2 gets its own drawable.
        // ID 7 or ID -5 falls to default and gives credit_card_br.
        switch (CreditCard.getID()) {
            case 0:
                RC = R.drawable.plus_br;
                break;
            case -1:
                RC = R.drawable.tenge_br;
                break;
            case -2:
                RC = R.drawable.kaspi_br;
                break;
            default:
                RC = R.drawable.credit_card_br;
                break;
        } // switch
        viewHolder.imgCreditCardImage.setImageResource(RC);
        return rowView;
    } // getView

} // cCreditCardAdapter
