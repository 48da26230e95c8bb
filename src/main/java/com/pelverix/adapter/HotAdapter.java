/*
 * Shows a mixed list of `HotModel` rows, each of which reports one of nine view types (0 to 8). On
 * a new row, `getView` inflates the layout for that type, creates the matching `HotHolder`
 * subclass and calls `initViews` once. On every bind, including a recycled row, it calls
 * `setData`, `bindData` and `refreshView` in that order. The two type switches and
 * `getViewTypeCount` have to stay in step whenever a type is added.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.R;
import com.pelverix.holder.HotHolder;
import com.pelverix.holder.HotHolder0;
import com.pelverix.holder.HotHolder1;
import com.pelverix.holder.HotHolder2;
import com.pelverix.holder.HotHolder3;
import com.pelverix.holder.HotHolder4;
import com.pelverix.holder.HotHolder5;
import com.pelverix.holder.HotHolder6;
import com.pelverix.holder.HotHolder7;
import com.pelverix.holder.HotHolder8;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.model.HotModel;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends BaseAdapter {

    /**
     * Filled by `addModel` and emptied by `clearModels`, neither of which notifies observers, so
     * callers must call `notifyDataSetChanged` afterwards.
     */
    List<HotModel> models = new ArrayList<HotModel>();
    LayoutInflater inflater = null;
    
    public HotAdapter(Context context) {
        super();
        inflater=LayoutInflater.from(context);
        
    }
    
    public void addModel(HotModel model){
    	models.add(model);
    }

    public void clearModels(){
    	models.clear();
    }
    
    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getModel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HotModel getModel(int position){
    	return models.get(position);
    }
    
    @Override
    public int getViewTypeCount() {
        // ListView requires every `getItemViewType` value to be in 0 to 8 here, which matches the
        // branches of `inflateItemView` and `createHolder`.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        HotModel model=getModel(position);
        // The type comes from the model itself, so a model reporting a value outside 0 to 8 breaks
        // recycling and makes the switch methods throw.
        return model.getItemViewType() ;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotModel model=getModel(position);

        View view=null ;
        HotHolder hotHolder =null ;

        if(convertView==null){
            int viewType=model.getItemViewType();
            // The layout and the holder are both chosen from the same `viewType`, so a holder's
            // `initViews` always finds the views of its own layout.
            view= inflateItemView(viewType);
            hotHolder= createHolder(viewType);
            view.setTag(hotHolder);
            hotHolder.initViews(view);
        }else{
            view=convertView;
            // ListView only passes back a recycled view of the same view type, so the tag holder
            // matches the current model's type.
            hotHolder=(HotHolder)view.getTag();
        }

        // Data is replaced on every call because recycled holders still hold the previous row's
        // data.
        hotHolder.setData(model.getData());
        hotHolder.bindData();
        hotHolder.refreshView();
        
        return view;
    }

    private View inflateItemView(int itemViewType){

        View view=null ;

        if(itemViewType==0){
            // Inflating with a null parent means the root layout parameters of the item layout are
            // not applied.
            view=inflater.inflate(R.layout.item_hot_0,null);
        }else if(itemViewType==1){
            view=inflater.inflate(R.layout.item_hot_1,null);
        }else if(itemViewType==2){
            view=inflater.inflate(R.layout.item_hot_2,null);
        }else if(itemViewType==3){
            view=inflater.inflate(R.layout.item_hot_3,null);
        }else if(itemViewType==4){
            view=inflater.inflate(R.layout.item_hot_4,null);
        }else if(itemViewType==5){
            view=inflater.inflate(R.layout.item_hot_5,null);
        }else if(itemViewType==6){
            view=inflater.inflate(R.layout.item_hot_6,null);
        }else if(itemViewType==7){
            view=inflater.inflate(R.layout.item_hot_7,null);
        }else if(itemViewType==8){
            view=inflater.inflate(R.layout.item_hot_8,null);
        }else {
            // An unknown type fails loudly here instead of returning a null view.
            throw new RuntimeException("can't hand by itemViewType "+itemViewType);
        }

        return view;
    }

    private HotHolder createHolder(int itemViewType){
        // Declared as `HotHolderBase` but returned as `HotHolder`, so every subclass must be both.
        HotHolderBase hotHolder=null ;
        if(itemViewType==0){
            hotHolder=new HotHolder0();
        }else if(itemViewType==1){
            hotHolder=new HotHolder1();
        }else if(itemViewType==2){
            hotHolder=new HotHolder2();
        }else if(itemViewType==3){
            hotHolder=new HotHolder3();
        }else if(itemViewType==4){
            hotHolder=new HotHolder4();
        }else if(itemViewType==5){
            hotHolder=new HotHolder5();
        }else if(itemViewType==6){
            hotHolder=new HotHolder6();
        }else if(itemViewType==7){
            hotHolder=new HotHolder7();
        }else if(itemViewType==8){
            hotHolder=new HotHolder8();
        }else {
            throw new RuntimeException("can't hand by itemViewType "+itemViewType);
        }
        return hotHolder;
    }
}
