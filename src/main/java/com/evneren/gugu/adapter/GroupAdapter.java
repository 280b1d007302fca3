/*
 * Lists the comics of one group and handles actions on them. getView fills in the title, cover and
 * date, and tags the clickable area with its position so the shared listeners can find the comic.
 * A tap opens the comic, or in edit mode shows a production dialog whose callbacks share, browse
 * or edit the comic held in _clickComics. A long press asks whether to take the comic out of the
 * group; confirming calls ComicToGroupApi with group "0", and on success tells the owner through
 * IGroupAdapter. A finished share is reported to ComicShareApi, and its alert result is played as
 * a coin animation on the parent view.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.comics.ComicShareApi;
import com.evneren.gugu.api.production.ComicToGroupApi;
import com.evneren.gugu.api.production.ProductionPublishApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.interfaces.IProductionDialog;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.AnimationUtil;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class GroupAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener, ICustomDialog,
        ComicToGroupApi.IComicToGroupApiCallback, IProductionDialog,
        IOnekeyShare, ComicShareApi.ComicShareCallback
{
    private Context _context;
    private List<comics> _listComics;
    /**
     * Position picked by the last long press, kept until the confirm dialog's positive button
     * reads it.
     */
    private int _comicOutGroupPosition;
    /**
     * A second row index that also shows the top divider, besides row 0.
     */
    private int _dividerPosition;
    private String _groupName;
    /**
     * Set on each tap and read by the later dialog and share callbacks, so those callbacks always
     * act on the comic tapped last.
     */
    private comics _clickComics;
    /**
     * Decides whether a tap opens the comic directly or shows the production dialog.
     */
    private boolean _isEdit;
    private View _parentView;
    private int _coins;

    private ComicToGroupApi _comicToGroupApi;
    private ProductionPublishApi _productionPublishApi;
    private ComicShareApi comicShareApi;
    private ShareDialog _shareDialog;
    private IGroupAdapter _callBack;

    public GroupAdapter(Context context, List<comics> listComics, String groupName, int dividerPosition, View parentView, boolean isEdit,
            IGroupAdapter callBack)
    {
        _context = context;
        _listComics = listComics;
        _groupName = groupName;
        _dividerPosition=dividerPosition;
        _comicToGroupApi = new ComicToGroupApi(context);
        _productionPublishApi = new ProductionPublishApi(context);
        _callBack = callBack;
        _parentView = parentView;
        _isEdit = isEdit;
    }

    @Override
    public int getCount()
    {
        return _listComics.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _listComics.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_group_item, null);

            holder = new ViewHolder();

            holder.lapiLLTVCreated = (TextView)convertView.findViewById(R.id.lapiLLTVCreated);
            holder.lapiLLTVTitle = (TextView)convertView.findViewById(R.id.lapiLLTVTitle);
            holder.lapiRLIVIcon = (SimpleDraweeView)convertView.findViewById(R.id.lapiRLIVIcon);
            holder.another = (RelativeLayout)convertView.findViewById(R.id.another);
            holder.vld_ll_vCommonDivider = convertView.findViewById(R.id.vld_ll_vCommonDivider);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        comics _comics = _listComics.get(position);

        holder.lapiLLTVTitle.setText(_comics.getTitle());
        String url;
        // getTitle_image must not return null. A relative key gets the base URL and is resized to
        // 132 by 82 dp through QiniuApi.
        if (_comics.getTitle_image().contains("http"))
        {
            url = _comics.getTitle_image();
        }
        else
        {
            url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + _comics.getTitle_image(), ScreenUtil.dpToPx(132.0F),
                    ScreenUtil.dpToPx(82.0F));
        }

        holder.lapiRLIVIcon.setImageURI(Uri.parse(url));

        // Drops everything up to and including the first "-", so "a-b-c" becomes "b-c". With no
        // "-", indexOf gives -1 and the whole string is kept.
        holder.lapiLLTVCreated.setText(_comics.getCreated().substring(_comics.getCreated().indexOf("-") + 1));
        
        holder.vld_ll_vCommonDivider.setVisibility(position == 0 ||position==_dividerPosition ? View.VISIBLE : View.GONE);

        // The position tag is reset on every bind, because a recycled view still carries the tag
        // of the row it showed before. onClick and onLongClick read it back as an Integer.
        holder.another.setTag(position);
        holder.another.setOnClickListener(this);
        holder.another.setOnLongClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        _clickComics = _listComics.get((Integer)v.getTag());

        if (_isEdit) 
        {
            // This adapter is passed as the dialog's listener, so the dialog's choices arrive at
            // onProductionShared, onProductionBrowse and onProductionEdit.
            DialogUtil.createProductionDialog(_context, 1, this);
        } 
        else 
        {
            H5Activity.open(_context, _clickComics); 
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        _comicOutGroupPosition = (Integer)v.getTag();
        String _message = TPUtil.parseResString(_context, R.string.gugu_customdialog_message_comicsoutgroup);

        // Keeps the message up to and including the first "《", adds the group name, then goes on
        // from "》". Example: "Remove from 《X》?" with group "Fun" gives "Remove from 《Fun》?". The
        // resource must contain both brackets, otherwise substring gets -1 and throws.
        String _messageNew = _message.substring(0, _message.indexOf("《") + 1) + _groupName
                + _message.substring(_message.indexOf("》"));

        DialogUtil.createCustomDialog(_context, TPUtil.parseResString(_context, R.string.gugu_customdialog_deletetitle),
                _messageNew, 2, this);

        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
    }

    @Override
    public void onPositiveButton()
    {
        // The comic id is made a string by concatenation, and "0" is sent as the target group.
        _comicToGroupApi.ComicToGroup("" + _listComics.get(_comicOutGroupPosition).getComic_id(), "0",
                this);
    }

    @Override
    public void onNegativeButton()
    {
    }

    @Override
    public void onComicToGroupSucceed()
    {
        CreateUtils.trace(_context, "onComicToGroupSucceed", _context, R.string.gugu_ga_toast_succeed);
        // Only the success path reaches the owner; the two error callbacks below do nothing.
        _callBack.onGroupComic();
    }

    @Override
    public void onComicToGroupNetworkError()
    {
    }

    @Override
    public void onComicToGroupServiceError()
    {
    }

    @Override
    public void onProductionShared()
    {
        // The dialog is created once and reused, and its share listener is set only at that time.
        if (_shareDialog == null)
        {
            _shareDialog = new ShareDialog(_context);
            _shareDialog.setmIOneKeyShare(this);
        }
        
        _shareDialog.onShowShare(ShareUtil.getComicShareModel(_clickComics));
        _shareDialog.show();
    }

    @Override
    public void onProductionBrowse()
    {
        H5Activity.open(_context, _clickComics);
    }

    @Override
    public void onProductionEdit()
    {
        // Editing needs the comic in the local draft cache. If it is not there, it is written
        // there first, then CreateActivity opens with its id, title and JSON data.
        if (UserDraftManager.getInstance().getComicById(_clickComics.getComic_id()) == null) {
            CreateUtils.trace(this, "onProductionEdit() comic not found in cache ... force saving");
            UserDraftManager.getInstance().updateComic(_clickComics);
        }

        CreateActivity.open(_context, _clickComics.getComic_id(), _clickComics.getTitle(), _clickComics.getData_json(), false);
    }

    @Override
    public void onShareComplete()
    {
        CreateUtils.trace(this, "onShareComplete");
        // Each finished share creates a new ComicShareApi and reports the id of the comic tapped
        // last.
        comicShareApi = new ComicShareApi(_context);
        comicShareApi.shareComic(_clickComics.getComic_id() + "", this);
    }

    @Override
    public void onComicShareAlerts(Alerts alerts)
    {
        Settings.setVal(Constants.KEY_LIKE, Constants.TRUE);
        // The coin string must parse as an int, or Integer.parseInt throws NumberFormatException
        // before the animation runs.
        _coins = Integer.parseInt(alerts.getCoins());
        Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);
        AnimationUtil animationUtil = new AnimationUtil(_context);
        animationUtil.coinsShow(_coins,_parentView);
    }

    private class ViewHolder
    {
        private SimpleDraweeView lapiRLIVIcon;
        private TextView lapiLLTVCreated;
        private TextView lapiLLTVTitle;
        private RelativeLayout another;
        private View vld_ll_vCommonDivider;
    }

    /**
     * Implemented by the screen that owns the adapter; onGroupComic is called after a comic has
     * been taken out of the group.
     */
    public interface IGroupAdapter
    {
        void onGroupComic();
    }
}
