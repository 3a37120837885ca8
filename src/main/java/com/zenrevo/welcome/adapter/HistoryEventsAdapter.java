package com.zenrevo.welcome.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.config.HistoryEvents;
import com.zenrevo.welcome.db.DESHistoryEventsDAO;
import com.zenrevo.welcome.codec.NameEncoder;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DensityUtil;
import com.zenrevo.welcome.util2.ImageDisplayer;

import java.util.List;

public class HistoryEventsAdapter extends BaseExpandableListAdapter {
	private static final String TAG = HistoryEventsAdapter.class.getSimpleName();

	private Context context;
	private List<HistoryEvents> events;
	private int lineGap = 0;
	private int selectedPosition = -1;
	private LinearLayout childContainer;

	public HistoryEventsAdapter(Context context, List<HistoryEvents> events) {
		super();
		this.context = context;
		this.events = events;
		lineGap = DensityUtil.dp(context, 10);
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	class ChildViewHolder {
		LinearLayout eventsContainer;
		LinearLayout linkRow;
	}
	
	class GroupViewHolder {
		ImageView avatarIcon;
		ImageView statusIcon;
		TextView titleText;
		TextView timeText;
		ImageButton blacklistButton;
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return events.get(groupPosition).getLinkedEvents().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
        	holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.item_history_events_child, null);
            holder.eventsContainer = (LinearLayout) convertView.findViewById(R.id.event_group_family);
            holder.linkRow = (LinearLayout) convertView.findViewById(R.id.ll_link_row);
            convertView.setTag(holder);
        } else {
        	holder = (ChildViewHolder) convertView.getTag();
        }
        
        bindLinkedEvent(context, events.get(groupPosition), holder.eventsContainer, holder.linkRow, childPosition);
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return events.get(groupPosition).getLinkedEvents().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
        	holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_history_events_group, null);
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.blacklistButton = (ImageButton) convertView.findViewById(R.id.blacklist_button);
            convertView.setTag(holder);
        } else {
        	holder = (GroupViewHolder) convertView.getTag();
        }
        final String name;
        String rawName  = "";
        rawName = events.get(groupPosition).getStringFromPayload("local_name");
        if (TextUtils.isEmpty(rawName)) {
			String uuid = events.get(groupPosition).getStringFromPayload("local_id");
			if (!TextUtils.isEmpty(uuid) && !uuid.equals("null")) {
				rawName = CallUtils.getDeviceNameByAddress(context, "sip:" + uuid);
			}
		}
        if (!TextUtils.isEmpty(rawName)) {
        	name = NameEncoder.encode(rawName);
		} else {
			name = "";
		}
        holder.titleText.setText(name);
        holder.timeText.setText(events.get(groupPosition).getDateTimeString());
        List<HistoryEvents> events2 = events.get(groupPosition).getLinkedEvents();
        boolean hasMissedCalls = false;
        for (int i = 0; i < events2.size(); i++) {
			String type = events2.get(i).getRawType();
			if (type != null && type.equals("com.zenrevo.ispf.event.welcome.call-missed")) {
				hasMissedCalls = true;
				break;
			}
		}
        
        if(!hasMissedCalls){
        	holder.titleText.setTextColor(context.getResources().getColor(R.color.Light_Blue_2));
        }else{
        	holder.titleText.setTextColor(context.getResources().getColor(R.color.half_transparent_white));
        }
        
        // default avatar icon
        holder.avatarIcon.setImageResource(R.drawable.microphone_description_icon_default);
        // status and avatar icons by event type
        if(hasMissedCalls){
        	holder.statusIcon.setImageResource(R.drawable.call_listening_icon_missed);
        }
        else if (events.get(groupPosition).getRawType().equals("com.zenrevo.ispf.event.welcome.call-surveillance")) {
            holder.avatarIcon.setImageResource(R.drawable.microphone_description_icon_default);
            holder.statusIcon.setImageResource(R.drawable.call_listening_icon_selected);
        }else if(events.get(groupPosition).getRawType().equals("com.zenrevo.ispf.event.welcome.ring")){
        	holder.statusIcon.setImageResource(R.drawable.call_voice_icon_missed);
        }else if(events.get(groupPosition).getRawType().equals("sensor")){
        	holder.avatarIcon.setImageResource(R.drawable.controller_door_history_icon_default);
        }else if(events.get(groupPosition).getRawType().equals("sensor")){
        	holder.avatarIcon.setImageResource(R.drawable.toggle_icon_default);
        }
        
        if (groupPosition == selectedPosition) {
        	if (events.get(groupPosition).getRawType().equals("com.zenrevo.ispf.event.welcome.call-surveillance")) {
                holder.avatarIcon.setImageResource(R.drawable.microphone_description_icon_selected);
            }else if(events.get(groupPosition).getRawType().equals("sensor")){
            	holder.avatarIcon.setImageResource(R.drawable.controller_door_history_icon_selected);
            }else if(events.get(groupPosition).getRawType().equals("sensor")){
            	holder.avatarIcon.setImageResource(R.drawable.toggle_icon_selected);
            }
        }
        // blacklist
        final String uuid = events.get(groupPosition).getFirstStringFromAllPayloads("local_id");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(uuid != null 
        		&& CallUtils.getDeviceTypeCode(uuid) == 770) {
        	holder.blacklistButton.setVisibility(View.VISIBLE);
        } else {
        	holder.blacklistButton.setVisibility(View.INVISIBLE);
        }
        if(CallUtils.geoLoaded) {
        	holder.blacklistButton.setVisibility(View.VISIBLE);
        }
        if (uuid != null && CallUtils.isUuidInStringSet(prefs, "blacklist_uuids", uuid)) {
        	holder.blacklistButton.setEnabled(false);
        	holder.blacklistButton.setImageResource(R.drawable.security_blacklist_done);
        } else {
        	holder.blacklistButton.setEnabled(true);
        	holder.blacklistButton.setImageResource(R.drawable.security_blacklist);
        }
        CallUtils.enableMenuKey((Activity)context);
        final ImageButton button = holder.blacklistButton;
        holder.blacklistButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (CallUtils.isUuidInStringSet(PreferenceManager.getDefaultSharedPreferences(context), "blacklist_uuids", uuid)) {
                	ToastUtils.showToast(R.string.already_on_blacklist);
                } else {
                	CallUtils.addUuidToStringSet(PreferenceManager.getDefaultSharedPreferences(context), "blacklist_uuids", uuid);
                	ToastUtils.showToast(R.string.added_to_blacklist);
                	button.setEnabled(false);
                	button.setImageResource(R.drawable.security_blacklist_done);
                	notifyDataSetChanged();
                	
                }
				
			}
		});
        // blacklist end

        return convertView;
    }
    
	private void bindLinkedEvent(final Context context, final HistoryEvents rawEvent, final LinearLayout eventsContainer, LinearLayout linkRow, final int position) {
		final List<HistoryEvents> linkedHistoryEvents = rawEvent.getLinkedEvents();
        if (linkedHistoryEvents == null || linkedHistoryEvents.size() < 0) {
            return;
        }
        if (linkedHistoryEvents.size() == 1) {
        	Logger.debug(TAG, linkedHistoryEvents.get(0).toString());
		}
        eventsContainer.removeAllViews();
        final HistoryEvents linkedEvent = linkedHistoryEvents.get(position);
        childContainer = new LinearLayout(context);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
       
        if (position == 0) {
        	childContainer.setPadding(DensityUtil.dp(context, 5), DensityUtil.dp(context, 5), 0, DensityUtil.dp(context, 10));
		}else{
			 childContainer.setPadding(DensityUtil.dp(context, 5), 0, 0, DensityUtil.dp(context, 5));
		}
        childContainer.setOrientation(LinearLayout.VERTICAL);
        childContainer.setLayoutParams(rootParams);


        LinearLayout timeItem = new LinearLayout(context);
        LayoutParams timeItemParams = new LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        timeItem.setOrientation(LinearLayout.VERTICAL);
        timeItem.setLayoutParams(timeItemParams);

        final TextView typeText = new TextView(context);
        LayoutParams typeTextParams = new LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        typeTextParams.setMargins(0, 0, 0,  DensityUtil.dp(context, 5));
        typeText.setLayoutParams(typeTextParams);
        typeText.setTextSize(16);
        typeText.setTextColor(context.getResources().getColor(R.color.history_events_text_color));
        typeText.setText(linkedEvent.getDisplayableType());
        timeItem.addView(typeText);
        
        TextView timeText = new TextView(context);
        LayoutParams timeTextParams = new LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        timeTextParams.setMargins(0, 0, 0,  DensityUtil.dp(context, 10));
        timeText.setLayoutParams(timeTextParams);
        timeText.setTextSize(16);
        timeText.setTextColor(context.getResources().getColor(R.color.history_events_text_color));
        timeText.setText(linkedEvent.getDateTimeString());
        timeItem.addView(timeText);
        
        if (!TextUtils.isEmpty(linkedEvent.getImagePath())) {
			final ImageView imageView = new ImageView(context);
	        LayoutParams imageViewParams = new LayoutParams(DensityUtil.dp(context, 120),
	        		DensityUtil.dp(context, 80));
	        imageViewParams.setMargins(0, 0, 0,  DensityUtil.dp(context, 10));
	        imageView.setLayoutParams(imageViewParams);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        timeItem.addView(imageView);
	       

          ImageDisplayer.getInstance().displayPathWithListener(linkedEvent.getImagePath(),imageView ,
        		  new ImageLoadingListener() {
  	    	
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
			        // a screenshot carries its image in the payload; store it and show the stored file
			        if (linkedEvent.getType().equals("com.zenrevo.ispf.event.welcome.screenshot")) {
			        	if (!TextUtils.isEmpty(linkedEvent.getPayload()) ) {
			        		try{
			        		    byte[] rawData ;

	                            rawData = Base64.decode(linkedEvent.getPayload(), Base64.DEFAULT);
	                            
								String name = "IMG_" + fileNamePart(rawEvent.getStringFromPayload("local_name"))+ "_" + linkedEvent.getTimestamp()+
	                    				".jpg";
			        		    final String path = FileUtils2.saveBytesToFile(FileUtils2.getImageHistoryPath(context),
			        		    		name, rawData);
			        		    if (!TextUtils.isEmpty(path)) {
			        		    	linkedEvent.setImagePath(path);
			        		    	ImageDisplayer.getInstance().
			        		    	displayPath(path, imageView);
			        		    	DESHistoryEventsDAO.getInstance().addHistoryEvents(linkedEvent);
								}
			        		}catch(Exception e){
			        			e.printStackTrace();
			        		}
						}
		        		  
						
			        }
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}});

		}

        childContainer.addView(timeItem);
        eventsContainer.addView(childContainer);
        eventsContainer.setVisibility(View.VISIBLE);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        childContainer.measure(widthSpec, heightSpec);
        final int measuredHeight = childContainer.getMeasuredHeight();
    	
        drawTimelineIcon(linkedEvent,linkRow, linkedHistoryEvents.size(), position, measuredHeight);
        
	}
	
	private static String fileNamePart(String value) {
		if (value == null) {
			return null;
		}
		return value.replace('/', '_').replace('\\', '_').replace('\u0000', '_');
	}

	private void drawTimelineIcon(HistoryEvents event, LinearLayout linkRow,
			int size, int position, int height) {
		linkRow.removeAllViews();
		final int lineMarginVertical = DensityUtil.dp(context, 3);
		final int circleSize = DensityUtil.dp(context, 25);
		ImageView imageView = new ImageView(context);
        LayoutParams imageViewParams = new LayoutParams(DensityUtil.dp(context, 25),
        		DensityUtil.dp(context, 25));
        imageView.setBackgroundResource(R.drawable.image);
        if (position == 0) {
        	imageViewParams.topMargin = DensityUtil.dp(context, 10);
		}else{
			imageViewParams.topMargin = 0;
		}
        if (event.getDisplayableType().equals("Screenshot")) {
        	imageView.setImageResource(R.drawable.screenshot_icon_default);
		}else if (event.getDisplayableType().equals("Open Door")){
			imageView.setImageResource(R.drawable.door_open_icon_default);
		}else if(event.getDisplayableType().equals("Switch light")){
			imageView.setImageResource(R.drawable.microphone_icon_default);
		}else if(event.getDisplayableType().equals("Terminated")){
			imageView.setImageResource(R.drawable.microphone_icon_default);
		}else if(event.getDisplayableType().equals("Door Ring")){
			imageView.setImageResource(R.drawable.microphone_icon_default);
		}else {
			imageView.setImageResource(R.drawable.microphone_icon_default);
		}
        imageView.setLayoutParams(imageViewParams);
        linkRow.addView(imageView);
        // connecting line down to the next event, except after the last one
        if (position != size - 1) {
        	View line = new View(context);
        	int lineHeight = height - circleSize - lineMarginVertical * 2 + lineGap;
        	LayoutParams lineParams = new LayoutParams(DensityUtil.dp(context, 1), lineHeight);
        	lineParams.topMargin = lineMarginVertical;
        	lineParams.bottomMargin = lineMarginVertical;
        	line.setBackgroundColor(context.getResources().getColor(R.color.history_event_divide));
        	line.setLayoutParams(lineParams);
        	linkRow.addView(line);
		}
        
	}

	@Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
