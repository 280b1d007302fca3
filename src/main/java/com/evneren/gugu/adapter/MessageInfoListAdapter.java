/*
 * Binds a list of GeTui message records to ListView rows. Each inflated row holds two blocks, a
 * common block (avatar, nickname, time and action text) and a notice block, and the adapter-wide
 * _type decides which one is shown. For common rows, each record's message type picks the text
 * template and what a click does. Binding stores the row position as a tag on the clickable views,
 * and the click listeners read that tag back to find the record. When the adapter is also set as
 * the list's item-click listener, onItemClick sends notice rows to the news, topic or cloud
 * screens by their type string, and comment clicks go back to the owner through
 * IMessageInfoListAdapter.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.getui.NewsActivity;
import com.evneren.gugu.activity.topic.TopicNewActivity;
import com.evneren.gugu.cloud.CloudActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter and item-click listener over one shared list; the fields below are overwritten while
 * rows are bound and clicked.
 */
@SuppressWarnings("ALL")
public class MessageInfoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    /**
     * Used to inflate rows, read string resources and start activities.
     */
    private Context _context;
    //获取信息的type
    private int _type;
    /**
     * Kept by reference, not copied, so changes made by the owner show up after the list is
     * refreshed; getCount calls size() on it directly, so it must be non-null by the time the list
     * asks for rows.
     */
    private List<GeTui> _getTuiList;
    //点击评论的callBack
    private IMessageInfoListAdapter _callBack;
    //点击评论时，需要_geTui
    private GeTui _geTui;
    //getui 里面获取点赞等消息的类型
    private int _geTuiType;
    //获取的数据，转Gson()格式
    private String _strJson;

    /**
     * These constants are compared with GeTui.getType(), not with getMessageType(), in
     * setNoticeView and onItemClick; calling equals on the constant keeps a null type from
     * throwing.
     */
    private final String TYPE_NEWS = "1";//咕库

    private final String TYPE_SHOP = "2";//周边

    private final String TYPE_TOPIC = "3";//话题

    private final String TYPE_CLOUD_SHOP = "4";//正版周边

    private final String TYPE_CLOUD_SHOP_DIY = "5";//最新定制

    /**
     * Only the list size is traced, and only when the list is non-null.
     */
    public MessageInfoListAdapter(Context context, List<GeTui> strGetTuiList, int type,IMessageInfoListAdapter callBack){
        this._context=context;
        _type=type;
        _getTuiList=strGetTuiList;
        _callBack=callBack;
        if(_getTuiList!=null){
            CreateUtils.trace(context, "_getui=="+_getTuiList.size());
        }
    }

    @Override
    public int getCount() {
        return _getTuiList.size();
    }

    @Override
    public Object getItem(int position) {
        return _getTuiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vH;
        if(convertView==null){
            vH=new ViewHolder();
            // Inflated without a parent, so the row's root layout params from XML are not applied
            // against the ListView.
            convertView= LayoutInflater.from(_context).inflate(R.layout.listview_messageinfolist_item, null);
            initView(convertView,vH);
            convertView.setTag(vH);
        }else{
            vH=(ViewHolder)convertView.getTag();
        }
        // Records the bound row's message type in the shared field; getMessageType must hold a
        // decimal integer or parseInt throws NumberFormatException.
        if(_getTuiList!=null&&_getTuiList.size()>0){
            _geTuiType=Integer.parseInt(_getTuiList.get(position).getMessageType());
        }
        // Only the first row shows the top divider; recycled rows are reset here each time.
        vH.vld_ll_vCommonDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        switchView(vH,position);
        // Listeners are re-attached on every bind, replacing the previous ones, and they rely on
        // the position tags that setCommonView sets.
        clickView(vH);
        return convertView;
    }

    private void initView(View convertView, ViewHolder vH) {
        vH.vld_ll_vCommonDivider       =convertView.findViewById(R.id.vld_ll_vCommonDivider);
        vH.gugu_lmili_ll_rlCommon      =(RelativeLayout)convertView.findViewById(R.id.gugu_lmili_ll_rlCommon);
        vH.gugu_lmili_rl_ivCommonIcon  =(SimpleDraweeView)convertView.findViewById(R.id.gugu_lmili_rl_ivCommonIcon);
        vH.gugu_lmili_rl_tvCommonName  =(TextView)convertView.findViewById(R.id.gugu_lmili_rl_tvCommonName);
        vH.gugu_lmili_ll_tvCommonCreate=(TextView)convertView.findViewById(R.id.gugu_lmili_ll_tvCommonCreate);
        vH.gugu_lmili_rl_tvCommonComment=(TextView)convertView.findViewById(R.id.gugu_lmili_rl_tvCommonComment);
        vH.gugu_lmili_rl_tvCommonFollow=(TextView)convertView.findViewById(R.id.gugu_lmili_rl_tvCommonFollow);
        vH.gugu_lmili_rl_tvCommonCommentIcon=(ImageView)convertView.findViewById(R.id.gugu_lmili_rl_tvCommonCommentIcon);
        vH.gugu_lmili_ll_rlNotice      =(RelativeLayout)convertView.findViewById(R.id.gugu_lmili_ll_rlNotice);
        vH.gugu_lmili_rl_ivNoticeIcon  =(ImageView)convertView.findViewById(R.id.gugu_lmili_rl_ivNoticeIcon);
        vH.gugu_lmili_rl_tvNoticeTitle =(TextView)convertView.findViewById(R.id.gugu_lmili_rl_tvNoticeTitle);
        vH.gugu_lmili_rl_ivNoticeNew   =(ImageView)convertView.findViewById(R.id.gugu_lmili_rl_ivNoticeNew);
        vH.gugu_lmili_ll_tvNoticeContent=(TextView)convertView.findViewById(R.id.gugu_lmili_ll_tvNoticeContent);
        vH.gugu_lmili_rl_tvNoticeCreate=(TextView)convertView.findViewById(R.id.gugu_lmili_rl_tvNoticeCreate);
        vH.gugu_lmili_rl_ivNoticeGo    =(ImageView)convertView.findViewById(R.id.gugu_lmili_rl_ivNoticeGo);
    }

    private void clickView(ViewHolder vH){
        vH.gugu_lmili_ll_rlCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the position stored at bind time, so a recycled row always resolves
                // to the record it currently shows.
                _geTui=_getTuiList.get((Integer)view.getTag());
                // use the type of the clicked row, not of the last bound one
                _geTuiType=Integer.parseInt(_geTui.getMessageType());
                // Types 4, 8 and 13 do nothing. Type 5 opens the sender's profile. Types 6 and 7
                // hand the clicked record to the callback, then run on into the empty 8/13 cases,
                // which only break.
                switch(_geTuiType){
                    case 4:// like
                        break;
                    case 5:// follow
                        Bundle bundle=new Bundle();
                        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + _getTuiList.get((Integer) view.getTag()).getUser_id());
                        TPUtil.startActivity(_context, AnotherActivity.class, bundle);
                        break;
                    case 6:// comment
                    case 7:
                        if(_callBack!=null){
                            _callBack.onCommentClick(_geTui);
                        }
                    case 8:
                    case 13:
                        break;
                }
            }
        });
        // Every common row's avatar opens that user's profile, whatever the message type.
        vH.gugu_lmili_rl_ivCommonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转至--他的个人页面
                        Bundle bundle=new Bundle();
                        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + _getTuiList.get((Integer) view.getTag()).getUser_id());
                        TPUtil.startActivity(_context, AnotherActivity.class, bundle);
            }
        });
    }

    private void switchView(ViewHolder vH,int position){
        // _type 2 shows system notices; 4, 5, 6, 8 and 13 use the common block keyed by each
        // record's own message type. Any other _type binds nothing, leaving the row as it was
        // inflated or recycled.
        switch(_type){
            case 2:
                setNoticeView(vH, position);
                break;
            case 4:
            case 5:
            case 6:
            case 8:
            case 13:
                setCommonView(vH,position,Integer.parseInt(_getTuiList.get(position).getMessageType()));
                break;
        }
    }

    /**
     * 评论，物点赞，关注用
     * @param vH
     * @param position
     */
    private void setCommonView(ViewHolder vH,int position,int messageType){
        // Both blocks are set on every bind because a recycled row may come from the other layout.
        vH.gugu_lmili_ll_rlCommon.setVisibility(View.VISIBLE);
        vH.gugu_lmili_ll_rlNotice.setVisibility(View.GONE);
        // a recycled row may have these hidden
        vH.gugu_lmili_rl_ivCommonIcon.setVisibility(View.VISIBLE);
        vH.gugu_lmili_rl_tvCommonName.setVisibility(View.VISIBLE);
        vH.gugu_lmili_ll_tvCommonCreate.setVisibility(View.VISIBLE);
        // Read back in clickView to find the record; the avatar gets the same tag.
        vH.gugu_lmili_ll_rlCommon.setTag(position);
        int _messageType=Integer.parseInt(_getTuiList.get(position).getMessageType());
        vH.gugu_lmili_rl_ivCommonIcon.setTag(position);
        // The avatar path is turned into a full URL by TPUtil.packageUrl before Fresco loads it.
        String imgUrl= TPUtil.packageUrl(_getTuiList.get(position).getAvatar(),true);
        vH.gugu_lmili_rl_ivCommonIcon.setImageURI(Uri.parse(imgUrl));
        // The comment icon shows only for message types 6 and 7.
        vH.gugu_lmili_rl_tvCommonCommentIcon.setVisibility(
                _messageType==6||_messageType==7?
                        View.VISIBLE:View.GONE);
        // The follow text is always hidden in this layout.
        vH.gugu_lmili_rl_tvCommonFollow.setVisibility(View.GONE);

        vH.gugu_lmili_rl_tvCommonName.setText(_getTuiList.get(position).getNickname());

        vH.gugu_lmili_ll_tvCommonCreate.setText(setDateTime(_getTuiList.get(position).getDatetime()));
        switch(messageType){
            case 4:
                String like=TPUtil.parseResString(_context, R.string.gugu_mila_message_like);
                // The template must contain both 《 and 》. The title replaces whatever sits between
                // them, so a template A《B》C with title T gives A《T》C. If 》 is missing, indexOf
                // returns -1 and substring(-1) throws StringIndexOutOfBoundsException.
                String likeNew=like.substring(0,like.indexOf("\u300a")+1)+_getTuiList.get(position).getTitle()+
                        like.substring(like.indexOf("\u300b"));
                CreateUtils.trace(this,"commment==LIKE_TYPE=="+ likeNew);
                vH.gugu_lmili_rl_tvCommonComment.setText(likeNew);
                break;
            case 5:
                String follow=TPUtil.parseResString(_context, R.string.gugu_mila_message_follow);
                CreateUtils.trace(this,"commment==FOLLOW_TYPE=="+follow);
                vH.gugu_lmili_rl_tvCommonComment.setText(follow);
                break;
            case 6:
            case 7:
                String comment=TPUtil.parseResString(_context,R.string.gugu_mila_message_comment);
                // Same splice as for likes, with the comment text added after the closing part of
                // the template.
                String commentNew=comment.substring(0,comment.indexOf("\u300a")+1)+_getTuiList.get(position).getTitle()+
                        comment.substring(comment.indexOf("\u300b"))+_getTuiList.get(position).getComment();
                CreateUtils.trace(this,"commment==COMMENT_TYPE=="+commentNew);
                vH.gugu_lmili_rl_tvCommonComment.setText(commentNew);
                break;
            case 8:
                String share=TPUtil.parseResString(_context,R.string.gugu_mila_message_share);
                String shareNew=share.substring(0,share.indexOf("\u300a")+1)+_getTuiList.get(position).getTitle()+
                        share.substring(share.indexOf("\u300b"));
                CreateUtils.trace(this,"commment==SHARE_TYPE=="+shareNew);
                vH.gugu_lmili_rl_tvCommonComment.setText(shareNew);
                break;
            case 13:
                // Status "1", "2" or "3" picks one of three templates, and the group name goes
                // between the brackets. Any other status, null included, gives an empty string,
                // which is shown as-is with no splice.
                String status=_getTuiList.get(position).getStatus();
                String serialize=null;
                if("1".equals(status)){
                    serialize=TPUtil.parseResString(_context,R.string.gugu_mila_message_serialize_status1);
                }else if("2".equals(status)){
                    serialize=TPUtil.parseResString(_context,R.string.gugu_mila_message_serialize_status2);
                }else if("3".equals(status)){
                    serialize=TPUtil.parseResString(_context,R.string.gugu_mila_message_serialize_status3);
                }else{
                    serialize="";
                }
                String serializeNew=serialize.length()==0?serialize:
                        serialize.substring(0,serialize.indexOf("\u300a")+1)+_getTuiList.get(position).getGroup_name()+
                        serialize.substring(serialize.indexOf("\u300b"));
                CreateUtils.trace(this,"commment==SERIALIZE_TYPE=="+serializeNew);
                vH.gugu_lmili_rl_tvCommonComment.setText(serializeNew);
                // Serialize rows show only the text; the avatar, name and time are made visible
                // again at the top of this method when the row is reused.
                vH.gugu_lmili_rl_ivCommonIcon.setVisibility(View.GONE);
                vH.gugu_lmili_rl_tvCommonName.setVisibility(View.GONE);
                vH.gugu_lmili_ll_tvCommonCreate.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 系统通知
     * @param vH
     * @param position
     */
    private void setNoticeView(ViewHolder vH,int position){
        // The notice block's own fields are reset only while the list is non-empty.
        vH.gugu_lmili_ll_rlCommon.setVisibility(View.GONE);
        vH.gugu_lmili_ll_rlNotice.setVisibility(View.VISIBLE);
        vH.gugu_lmili_ll_rlNotice.setTag(position);
        if(_getTuiList!=null &&_getTuiList.size()>0){
            vH.gugu_lmili_rl_ivNoticeIcon.setVisibility(View.VISIBLE);//前圆点
            vH.gugu_lmili_ll_rlNotice.setVisibility(View.VISIBLE);
//          1-咕咕资讯 2-周边商城 3-话题 4-正版周边  5-您关注的Diy有新作品

            if(TYPE_NEWS.equals(_getTuiList.get(position).getType())){
                vH.gugu_lmili_rl_tvNoticeTitle.setText(_context.getResources().getString(R.string.gugu_mila_news));
            }else if(TYPE_SHOP.equals(_getTuiList.get(position).getType())){
                vH.gugu_lmili_rl_tvNoticeTitle.setText(_context.getResources().getString(R.string.gugu_mila_shop));
            }else if(TYPE_TOPIC.equals(_getTuiList.get(position).getType())){
                vH.gugu_lmili_rl_tvNoticeTitle.setText(_context.getResources().getString(R.string.gugu_mila_topic));
            }else if(TYPE_CLOUD_SHOP.equals(_getTuiList.get(position).getType())){
                vH.gugu_lmili_rl_tvNoticeTitle.setText(_context.getResources().getString(R.string.gugu_mila_shop_cloud));
            }else if(TYPE_CLOUD_SHOP_DIY.equals(_getTuiList.get(position).getType())){
                vH.gugu_lmili_rl_tvNoticeTitle.setText(_context.getResources().getString(R.string.gugu_mila_shop_diy));
            }else{
                vH.gugu_lmili_rl_tvNoticeTitle.setText(_context.getResources().getString(R.string.gugu_ma_item_notice));
            }
            vH.gugu_lmili_rl_tvNoticeCreate.setText(setDateTime(_getTuiList.get(position).getDatetime()));
            // The notice body is shown as-is, under the formatted time.
            vH.gugu_lmili_ll_tvNoticeContent.setText(_getTuiList.get(position).getMessage());
        }
    }

    /**
     * 转成 05-27 14:34格式
     * @param strTime
     * @return
     */
    @Nullable
    private String setDateTime(String strTime){
        // Parses yyyy-MM-dd HH:mm:ss and formats MM-dd HH:mm, dropping the year and seconds. A
        // string that fails to parse is logged, and the method returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String create=null;
        try{
            Date date=formatter.parse(strTime);
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd HH:mm");
            create=formatter1.format(date);
        }catch(ParseException e){
            e.printStackTrace();
        }
        return create;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list directly. Type 1 opens the news page by news id, type 2
        // does nothing, type 3 opens the topic by type id, and types 4 and 5 open the cloud page
        // with the message type and type id. Any other type is ignored.
        if(_getTuiList!=null&&_getTuiList.size()>0){
            String type=_getTuiList.get(position).getType();

            if(TYPE_NEWS.equals(type)){//跳到咕库，详情网页页面
                Intent intent=new Intent(_context, NewsActivity.class);
                intent.putExtra(Constants.KEY_WEB_ID,_getTuiList.get(position).getNews_id());
                TPUtil.startActivity(_context, intent);
            }else if(TYPE_SHOP.equals(type)){
                // 周边消息不跳转

            }else if(TYPE_TOPIC.equals(type)){//跳转至-话题页的话题
                Intent intent=new Intent(_context,TopicNewActivity.class);
                intent.putExtra("KEY_TOPIC_ID",_getTuiList.get(position).getType_id());
                TPUtil.startActivity(_context, intent);

            }else if(TYPE_CLOUD_SHOP_DIY.equals(type)
                    ||TYPE_CLOUD_SHOP.equals(type)){//跳转至-云端页的代码
                Intent intent=new Intent(_context,CloudActivity.class);
                intent.putExtra("type",_getTuiList.get(position).getMessageType());
                intent.putExtra("item_id",_getTuiList.get(position).getType_id());
                TPUtil.startActivity(_context, intent);
            }
        }
    }

    /**
     * Implemented by the owner; called from clickView with the clicked record for message types 6
     * and 7.
     */
    public interface IMessageInfoListAdapter{
        public void onCommentClick(GeTui geTui);
    }

    /**
     * Holds one row's views, looked up once at inflation: the common block fields first, then the
     * notice block.
     */
    private class ViewHolder{
        private View vld_ll_vCommonDivider;
        private RelativeLayout gugu_lmili_ll_rlCommon;
        private SimpleDraweeView gugu_lmili_rl_ivCommonIcon;
        private TextView gugu_lmili_rl_tvCommonName;
        private TextView gugu_lmili_ll_tvCommonCreate;
        private TextView gugu_lmili_rl_tvCommonComment;
        private ImageView gugu_lmili_rl_tvCommonCommentIcon;
        private TextView gugu_lmili_rl_tvCommonFollow;

        private RelativeLayout gugu_lmili_ll_rlNotice;
        private ImageView gugu_lmili_rl_ivNoticeIcon;
        private TextView gugu_lmili_rl_tvNoticeTitle;
        private ImageView gugu_lmili_rl_ivNoticeNew;
        private TextView gugu_lmili_ll_tvNoticeContent;
        private TextView gugu_lmili_rl_tvNoticeCreate;
        private ImageView gugu_lmili_rl_ivNoticeGo;

    }
}
