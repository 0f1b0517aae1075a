/*
 * Draws the profile menu list. Row 0 is a header with the logged-in user's photo, name and masked
 * mobile from the user store, rows holding a Height key are blank spacers, and every other row
 * shows an icon and a title. The owning fragment changes the shared list and calls
 * notifyDataSetChanged. The header's photo button calls back into callObject by method name.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.User;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.RoundImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class UserIndexAdapter extends BaseAdapter
{
	private Context context;
	private List<ContentValues> recordList;
	private LayoutInflater mInflater;
	private MyFunction myFunc;
	private User user;
	private ImageLoader imageLoader;
	
	/**
	 * Must be set before the header button is tapped, because myFunc.callMethod invokes
	 * userPhotoClick on this object.
	 */
	public MyFragment callObject;
	
	public UserIndexAdapter(Context context, List<ContentValues> recordList)
	{
		this.context = context;
		this.recordList = recordList;
		
		myFunc = new MyFunction();
		
		user = new User(context);
		imageLoader = myFunc.getImageLoader(context);
		
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(List<ContentValues> recordList)
	{
		// Replaces only the reference; getCount and getView read whichever list is held at the
		// time.
		this.recordList = recordList;
	}
	
	@Override
	public int getCount()
	{
		return recordList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return recordList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		try
		{
			// The header and spacer rows report as disabled, so the ListView sends no item clicks
			// for them. If the lookup throws, the row counts as enabled.
			if(recordList.get(position).containsKey("Height") || position == 0)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			
		}
		
		return true;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ContentValues rowValue = recordList.get(position);
		
		// A new view is inflated on every call instead of reusing convertView, because the three
		// row kinds use different layouts.
		if(position == 0)
		{
			convertView = mInflater.inflate(R.layout.user_index_cell_top, parent, false);
		}
		else if(rowValue.containsKey("Height"))
		{
			convertView = mInflater.inflate(R.layout.public_cell_blank, parent, false);
		}
		else
		{
			convertView = mInflater.inflate(R.layout.user_index_cell, parent, false);
		}
		
		try
		{
			ContentValues rowUser = user.detail();
			
			if(position == 0)
			{
				if(user.isLogin())
				{
					RoundImageView userPhoto = (RoundImageView) convertView.findViewById(R.id.CellUserPhotoImage);
					
					if(userPhoto != null)
					{
						// A path of 10 characters or fewer is treated as no photo, and the
						// layout's own image stays in place.
						if(rowUser.getAsString("Photo").length() > 10)
						{
							imageLoader.displayImage(userPhoto, "http://203.0.113.10/" + rowUser.getAsString("Photo"), R.drawable.image_default);
						}
						
						TextView nickName = (TextView) convertView.findViewById(R.id.CellName);
						nickName.setText(rowUser.getAsString("Name"));
						
						TextView userTell = (TextView) convertView.findViewById(R.id.CellMobile);
						
						// With 11 characters, substring(0, 3) keeps the first three and
						// substring(7) keeps the last four, so the masked text is 3 + 4 + 4 = 11
						// characters.
						if(rowUser.getAsString("Mobile").length() == 11)
						{
							// mask the middle four digits of the mobile number
							userTell.setText(rowUser.getAsString("Mobile").substring(0, 3) + "****" + rowUser.getAsString("Mobile").substring(7));
						}
						else
						{
							userTell.setText(rowUser.getAsString("Mobile"));
						}
					}
				}
				
				Button userPhotoButton = (Button) convertView.findViewById(R.id.CellUserPhotoButton);
				userPhotoButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// invokes userPhotoClick on the owning fragment by name
						myFunc.callMethod(callObject, "userPhotoClick", v);
					}
				});
			}
			else
			{
				if(rowValue.containsKey("Height"))
				{
					// Spacer rows get a top padding of Height, converted from dp to pixels by
					// myFunc.dip2px.
					convertView.setPadding(0, myFunc.dip2px(context, rowValue.getAsInteger("Height")), 0, 0);
				}
				else
				{
					ImageView cellImage = (ImageView) convertView.findViewById(R.id.CellImage);
					
					if(cellImage != null && rowValue.getAsInteger("Icon") != null)
					{
						cellImage.setImageResource(rowValue.getAsInteger("Icon"));
						
						TextView cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
						cellTitle.setText(rowValue.getAsString("Name"));
					}
					
					// Only row 1 shows the unread count badge, and only when the count is above
					// zero.
					if(position == 1 && rowUser.getAsInteger("UserMessageNoReplyCount") > 0)
					{
						TextView cellRightMessage = (TextView) convertView.findViewById(R.id.CellRightMessage);
						cellRightMessage.setText(rowUser.getAsInteger("UserMessageNoReplyCount") + "");
						cellRightMessage.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failure while filling a row is printed, and the partly filled view is still
			// returned, so the list keeps drawing.
			System.out.println(e);
		}
		
		return convertView;
	}
}
