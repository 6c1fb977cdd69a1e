/*
 * Builds a popup menu of icon-and-label cells laid out in a grid, full width and content height,
 * over a solid colour background. The grid takes focus so that the Menu key closes the popup while
 * it is showing, and item clicks go to the caller's listener. The adapter fills the cells from two
 * parallel arrays of drawable and string resource ids, and badges the third cell when a stored
 * last version differs from the installed version name.
 */
package ce.framework.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ce.framework.core.util.Logger;
import ce.framework.core.util.SPhelper;
import ce.zshop.R;
import ce.zshop.base.Constant;

public class TabMenu extends PopupWindow {
	
	private LinearLayout mLayout;
	private GridView gridView;
 
	public TabMenu(Context context, AdapterView.OnItemClickListener itemClickListener, int background) {
		super(context);   
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL); 
		// The inflated root is cast to GridView, so zb_tab_body must have a GridView at its root.
		gridView = (GridView) View.inflate(context, R.layout.zb_tab_body, null);
		// Lets the grid hold focus in touch mode so it receives the key events the Menu listener
		// relies on.
		gridView.setFocusableInTouchMode(true);
		gridView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Consumes the Menu key only while showing; any other key is passed on unhandled.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
					result = true;
					dismiss();
				}
				return result;
			}});
		gridView.setOnItemClickListener(itemClickListener);
		mLayout.addView(gridView);
	    // The wrapping LinearLayout, not the grid itself, becomes the popup content.
	    setContentView(mLayout);
	    setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
	    setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// background is used as a colour value, not a resource id.
		setBackgroundDrawable(new ColorDrawable(background));
	    setFocusable(true); 
	}
	public void SetBodyAdapter(MenuBodyAdapter adapter){
		gridView.setAdapter(adapter);
	}

	public static class MenuBodyAdapter extends BaseAdapter{
		private Context mContext;
		private int[] resId;
		private int[] txtId;
		/**
		 * getCount uses resId.length, so txtId needs at least as many entries as resId.
		 */
		public MenuBodyAdapter(Context mContext, int[] resId, int[] txtId){
			this.mContext = mContext;
			this.resId = resId;
			this.txtId = txtId;
		}
		/**
		 * 制作菜单单元
		 */
		private LinearLayout makeMenyBody(int id){
			// Builds an icon-only cell; getItem returns this, while the grid shows the views from
			// getView.
			LinearLayout bodyll = new LinearLayout(mContext);
			bodyll.setOrientation(LinearLayout.VERTICAL);
			bodyll.setGravity(Gravity.CENTER);
			bodyll.setPadding(0,0,0,0);
			
			ImageView img = new ImageView(mContext);
			img.setBackgroundResource(resId[id]);
		 
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    bodyll.addView(img, lp);
			
			return bodyll;
			
		}
		@Override
		public int getCount() {
			 
			return resId.length;
		}

		@Override
		public Object getItem(int position) {
		 
			return  makeMenyBody(position);
		}

		@Override
		public long getItemId(int position) {
			 
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new item view is inflated on every call; convertView is never reused.
			RelativeLayout itemView = (RelativeLayout) View.inflate(mContext, R.layout.zb_tab_body_item, null);
			ImageView img = (ImageView) itemView.findViewById(R.id.tab_menu_img_id);
			TextView txtV = (TextView) itemView.findViewById(R.id.tab_menu_txt_id);
			ImageView img_update = (ImageView) itemView.findViewById(R.id.tab_menu_img_update_id);
			// Stays empty when no last version is stored, which keeps the badge hidden.
			String sp_version = SPhelper.getString(mContext, Constant.SP.LAST_VERSION, "");
			try {
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),PackageManager.GET_UNINSTALLED_PACKAGES);
				// The V prefix matches the stored format: installed 1.2 becomes V1.2, so a stored
				// V1.3 shows the badge and V1.2 does not.
				String version_name = "V".concat(packageInfo.versionName);
				// the third menu entry shows a badge when a newer version is known
				if(position==2 && !TextUtils.isEmpty(sp_version) && !version_name.equals(sp_version)){
					img_update.setVisibility(View.VISIBLE);
				}
			
			} catch (Exception e) {
				    e.printStackTrace();
				    Logger.e("TabMenu", e);
					}
			img.setImageResource(resId[position]);
			txtV.setText(txtId[position]);	
				
			return itemView;
		}

	}

}
