/*
 * Shows a grid or list of product tiles from a list of id strings, giving each id "1" to "8" a
 * fixed image and name in bind. Tapping a tile opens ProductDetails with that tile's id string, so
 * the id is the only data that travels between the two screens.
 */
package rensarel.com.rensarel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rensarel.com.rensarel.ProductDetails;
import rensarel.com.rensarel.R;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.viewholder>{

    Context context;
    /**
     * Product ids as strings; only "1" through "8" have an image and name.
     */
    ArrayList<String> arrayList;

    public ProductsAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ProductsAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_adapter, viewGroup, false);
        return new ProductsAdapter.viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductsAdapter.viewholder viewholder,final int i) {
        // Ids are matched exactly, so " 1" or "01" match nothing. For an unmatched id nothing is
        // set, and a recycled holder keeps the image and name of the row it showed before.
        if(arrayList.get(i).equals("1")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.product_first));
            viewholder.prod_name.setText("MOBILE STARTER");
        } else if(arrayList.get(i).equals("2")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.prodsec));
            viewholder.prod_name.setText("STAR DELTA STARTER");
        } else if(arrayList.get(i).equals("3")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.prodthird));
            viewholder.prod_name.setText("LM5000W TIMER CONTROLLER");
        } else if(arrayList.get(i).equals("4")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.astronical_timer));
            viewholder.prod_name.setText("ASTRONOMICAL TIMER");
        } else if(arrayList.get(i).equals("5")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.prodfive));
            viewholder.prod_name.setText("SENSOR STREET LIGHT CONTROLLER");
        } else if(arrayList.get(i).equals("6")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.prodsix));
            viewholder.prod_name.setText("SOFT STARTER");
        } else if(arrayList.get(i).equals("7")){
            // "7" reuses the "3" image, prodthird, with its own name.
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.prodthird));
            viewholder.prod_name.setText("HIGHMAST PANEL");
        } else if(arrayList.get(i).equals("8")){
            viewholder.prod_image.setImageDrawable(context.getResources().getDrawable(R.drawable.waterlevel));
            viewholder.prod_name.setText("WATER LEVEL CONTROLLER");
        }

        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the id string, not the position; a tile holding "4" opens details with
                // "id" set to "4".
                context.startActivity(new Intent(context, ProductDetails.class).putExtra("id",arrayList.get(i)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Keeps the image and name views found once when the holder is created.
     */
    class viewholder extends RecyclerView.ViewHolder{
        ImageView prod_image;
        TextView prod_name;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            prod_image = itemView.findViewById(R.id.prod_image);
            prod_name = itemView.findViewById(R.id.prod_name);
        }
    }
}
