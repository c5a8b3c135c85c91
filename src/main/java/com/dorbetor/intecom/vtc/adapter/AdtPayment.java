/*
 * Binds a list of payment options to rows of a list view. The constructor keeps its own copy of
 * the given items. getView reuses rows through a ViewHolder stored in each row's tag and fills the
 * text fields from the item at the requested position. It also starts an asynchronous load of the
 * combo picture and sends a tap on the row body to the buy listener set through setOnClickItemBuy.
 */
package com.dorbetor.intecom.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.ImageLoadTask;
import com.dorbetor.intecom.vtc.common.MediaAsync;
import com.dorbetor.intecom.vtc.payment.PaymentItem;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.ArrayList;
import java.util.List;

public class AdtPayment extends ArrayAdapter<PaymentItem> {
    Context context;
    /**
     * getView reads rows from this list, and the constructor replaces it with a copy of the list
     * handed to the superclass, so later changes to that list are not seen here.
     */
    ArrayList<PaymentItem> items = new ArrayList<>();

    public interface onClickItemBuy {
        public void onClickBuy(PaymentItem item);
    }

    private onClickItemBuy clickItemBuyListener;

    public onClickItemBuy getOnClickItemBuy() {
        return this.clickItemBuyListener;
    }

    public void setOnClickItemBuy(onClickItemBuy lister) {
        this.clickItemBuyListener = lister;
    }

    /**
     * Caches the child views of a row, so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView priceView;
        TextView promotionView;
        ImageView buyButton;
        ImageView comboImage;
        LinearLayout rowContent;
    }

    //constructor
    public AdtPayment(Context context, int resourceId, List<PaymentItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.items = new ArrayList<PaymentItem>(objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // attached as the tag; otherwise the holder is read back from the tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.sdk_row_payment_type, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.tv_Titile);
            holder.contentView = (TextView) row.findViewById(R.id.tv_Content);
            holder.promotionView = (TextView) row.findViewById(R.id.tv_Promotion);
            holder.buyButton = (ImageView) row.findViewById(R.id.btn_Buy);
            holder.comboImage = (ImageView) row.findViewById(R.id.img_Combo);
            holder.priceView = (TextView) row.findViewById(R.id.tv_Price);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.rowContent = (LinearLayout) row.findViewById(R.id.lout_Row_Content);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();

        }
        final PaymentItem item = this.items.get(position);
        holder.titleView.setText(item.getName());
        holder.contentView.setText(item.getDescription());
        // Package type 1 hides the price, and type 2 shows the item content as the price; any
        // other value leaves the price view as the reused row had it.
        switch (item.getPackageType()){
            case 1:holder.priceView.setVisibility(View.GONE);
                break;
            case 2: holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(item.getContent());
                break;
        }

        // A promotion of 0 hides the promotional label; any other value shows the item's
        // promotional text.
        if (item.getPromotion() == 0)
            holder.promotionView.setVisibility(View.GONE);
        else {
            holder.promotionView.setVisibility(View.VISIBLE);
            holder.promotionView.setText(item.getPromotionalText());
        }

        // A new load is started every time a row is bound, using the item's image URL.
        new ImageLoadTask(context, holder.comboImage).executeOnExecutor(
                MediaAsync.THREAD_POOL_EXECUTOR, item.getImageUrl());

        holder.rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read without a null check, so setOnClickItemBuy must be called
                // before any row can be tapped.
                AdtPayment.this.getOnClickItemBuy().onClickBuy(item);
            }
        });
        return row;
    }

}
