/*
 * Shows the pictures chosen for publishing as a grid of square thumbnails loaded with Glide, and
 * forwards taps and long presses to one PicClickListener. A single adapter instance acts as the
 * click and long-click listener for every row view and for each row's delete icon. Because of
 * that, the listener receives the clicked view itself and must tell a row apart from a delete
 * icon.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.utils.DisplayUtils;

import com.luck.picture.lib.GlideApp;

import java.util.List;

public class PublishPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener ,View.OnLongClickListener{

	private Context context;
	private List<GifItem> items;
	/**
	 * Stays null until setListener is called, and clicks and long presses arriving before then are
	 * ignored.
	 */
	private PicClickListener listener = null;

	public boolean deleteEnabled;

	public PublishPicAdapter(Context context, List<GifItem> items) {
		this.context = context;
		this.items = items;

	}

	public void setListener(PicClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.grid_publish_pic_item, parent, false);
		PicViewHolder viewHolder = new PicViewHolder(view);
		viewHolder.deleteView.setOnClickListener(this);
		// The delete icon carries its row view as a tag, so a receiver handling a click on the
		// icon can map it back to its row.
		viewHolder.deleteView.setTag(view);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GifItem gifItem = items.get(position);
		// The memory cache is skipped, and each image is decoded at 250 by 250 pixels and
		// center-cropped into the cell.
		GlideApp.with(context).load(gifItem.url)
				.skipMemoryCache(true)
				.centerCrop()
				.placeholder(R.drawable.image_placeholder)
				.override(250,250)
				.into(((PicViewHolder) holder).gifView);

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(v);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (listener != null) {
			listener.onItemLongClick(view);

		}
		// Returning true consumes the long press, so no onItemClick follows it for the same
		// touch.
		return true;
	}

	class PicViewHolder extends RecyclerView.ViewHolder {
		public ImageView gifView;
		public ImageView deleteView;

		public PicViewHolder(View itemView) {
			super(itemView);
			gifView = (ImageView) itemView.findViewById(R.id.gif_view);
			deleteView = (ImageView) itemView.findViewById(R.id.image_delete);
			View cardView = itemView.findViewById(R.id.card_view);
			ViewGroup.LayoutParams params = cardView.getLayoutParams();
			// three square cells per row across the screen width minus 48dp of margins
			params.height = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(48f)) / 3;
			// Width is set equal to height to keep the card square. For example, on a 1080px-wide
			// screen at density 3, each side is (1080 - 144) / 3 = 312px.
			params.width = params.height;
			cardView.setLayoutParams(params);
		}
	}

	public interface PicClickListener {
		public void onItemClick(View view);

		public void onItemLongClick(View view);
	}

}
