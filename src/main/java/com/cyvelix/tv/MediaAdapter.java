/*
 * Binds two parallel media lists into a two-column list, where row i shows item i of mediaList1 on
 * the left and item i of mediaList2 on the right. getView reuses a cached ViewHolder and fills
 * each column with a title, an icon loaded through FinalBitmap, an episode count or duration, and
 * a shortened publish time. It binds taps that store the item in Constant.final_media and open its
 * detail page through Tab_Channels. The row count follows mediaList1, so mediaList2 must hold as
 * many items or exactly one fewer.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MediaAdapter extends BaseAdapter {
  public long loadTime;
  protected Context mContext;
  protected List<MediaInterface> mediaList;
  protected List<MediaInterface> mediaList1;
  protected List<MediaInterface> mediaList2;
  protected FinalBitmap fb;
  public MediaAdapter(Context context, List<MediaInterface> mediaList1,
      List<MediaInterface> mediaList2, FinalBitmap fb) {
    this.mContext = context;
    this.mediaList1 = mediaList1;
    this.mediaList2 = mediaList2;
    this.fb = fb;
  }

  public interface OnClickPlayListener {

  void onClickPlayListener(MediaInterface mediaInterface);
  }

  @Override
  public int getCount() {
    // Rows are counted by the left column only, since each row pairs two items.
    return mediaList1.size();
  }

  @Override
  public Object getItem(int i) {
    return mediaList1.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = View.inflate(mContext, R.layout.media_item_info, null);
      holder = new ViewHolder();
      holder.icon1 = (ImageView) convertView.findViewById(R.id.media_item_info_icon1);
      holder.title1 = (TextView) convertView.findViewById(R.id.media_item_info_title1);
      holder.timelength1 = (TextView) convertView.findViewById(R.id.media_item_info_timelength1);
      holder.puttime1 = (TextView) convertView.findViewById(R.id.media_item_info_puttime1);
      holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.media_item_info_layout1);

      holder.icon2 = (ImageView) convertView.findViewById(R.id.media_item_info_icon2);
      holder.title2 = (TextView) convertView.findViewById(R.id.media_item_info_title2);
      holder.timelength2 = (TextView) convertView.findViewById(R.id.media_item_info_timelength2);
      holder.puttime2 = (TextView) convertView.findViewById(R.id.media_item_info_puttime2);
      holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.media_item_info_layout2);

      convertView.setTag(holder);

      System.out.println("+++++++++++++++++++++++position"+position);
    } else {
      holder = (ViewHolder) convertView.getTag();
      System.out.println("-----------------------position"+position);
    }
    /** 第一列 */
    MediaInterface media = mediaList1.get(position);
    // The right column is hidden only on the row whose index equals mediaList2's size: with 5 left
    // items and 4 right items, row 4 shows a single item. Both branches set visibility, because a
    // recycled row may have been hidden before.
    if (position != mediaList2.size()) {
      holder.icon2.setVisibility(View.VISIBLE);
      holder.title2.setVisibility(View.VISIBLE);
      holder.timelength2.setVisibility(View.VISIBLE);
      holder.puttime2.setVisibility(View.VISIBLE);
      /** 第二列 */
      MediaInterface media2 = mediaList2.get(position);
      holder.title2.setText(media2.getTitle());

      Integer productinum2 = media2.getPlaynum();
      fb.display(holder.icon2, media2.getIconPath());
      // A null or zero play count shows the time length; otherwise the total episode count is
      // shown.
      if (productinum2 == null || productinum2 == 0) {
        holder.timelength2.setText(media2.getTimeLength());
      } else {
        holder.timelength2.setText("总集数：" + productinum2);
      }
      String puttime2 = media2.getPuttime();
      // A time longer than 20 characters is cut to its first 15 and written back into the model,
      // so later binds see the short value and don't cut it again.
      if (puttime2.length() > 20) {
        media2.setPuttime(puttime2.substring(0, 15));
      }
      holder.puttime2.setText(media2.getPuttime());
      // Listeners are replaced on every bind, so a recycled row opens the item at its current
      // position; initGoBackView runs before navigating.
      holder.layout2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          TVStationExplorer.instance.initGoBackView();
          Constant.final_media = mediaList2.get(position);
          Tab_Channels.instance.gotoMediaInfo(mediaList2.get(position), null);
        }
      });
    } else {
      holder.icon2.setVisibility(View.GONE);
      holder.title2.setVisibility(View.GONE);
      holder.timelength2.setVisibility(View.GONE);
      holder.puttime2.setVisibility(View.GONE);
      // Removing the listener keeps a recycled row from opening a stale right-hand item.
      holder.layout2.setOnClickListener(null);
    }

    holder.title1.setText(media.getTitle());
    Integer playnum1 = media.getPlaynum();
    fb.display(holder.icon1, media.getIconPath());
    if (playnum1 == null || playnum1 == 0) {
      holder.timelength1.setText(media.getTimeLength());
    } else {
      holder.timelength1.setText("总集数：" + playnum1);
    }
    String puttime = media.getPuttime();
    if (puttime.length() > 20) {
      media.setPuttime(puttime.substring(0, 15));
    }
    holder.puttime1.setText(media.getPuttime());
    holder.layout1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        TVStationExplorer.instance.initGoBackView();
        Constant.final_media = mediaList1.get(position);
        Tab_Channels.instance.gotoMediaInfo(mediaList1.get(position), null);
      }
    });
    return convertView;
  }

  /**
   * Caches the ten child views of a row, so findViewById runs only when a row is first inflated.
   */
  public class ViewHolder {
    ImageView icon1;
    TextView title1;
    TextView timelength1;
    TextView puttime1;
    RelativeLayout layout1;
    ImageView icon2;
    TextView title2;
    TextView timelength2;
    TextView puttime2;
    RelativeLayout layout2;
  }

  @Override
  public int getViewTypeCount() {
    // Two view types, with row 0 alone in type 0, keep the first row's view from being recycled
    // into other rows; both types inflate the same layout.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? 0 : 1;

  }

}
