/*
 * Maps between three kinds of identifier used by the data binding runtime: layout resource ids,
 * the string tags stored on inflated root views, and integer BR property ids. A caller that holds
 * only a root view's tag first turns it into a layout id with getLayoutId, then passes that id and
 * the view to getDataBinder, which calls the matching binding class's static bind method. Each of
 * those two switches has 63 cases. convertBrIdToString is separate from them and reads only the BR
 * name table, which is built once, the first time its holder class is used. The class keeps no
 * instance state, so the methods can be called in any order.
 */
package android.databinding;

import android.view.View;

import com.evneren.gugu.databinding.ActivityComicProjectBinding;
import com.evneren.gugu.databinding.ActivityComicProjectReadBinding;
import com.evneren.gugu.databinding.ActivityComicSchoolBinding;
import com.evneren.gugu.databinding.ActivityComicSchoolDetailBinding;
import com.evneren.gugu.databinding.ActivityHomeMoreBinding;
import com.evneren.gugu.databinding.ActivityNewUserRewardBinding;
import com.evneren.gugu.databinding.ActivityOfferRewardDetailBinding;
import com.evneren.gugu.databinding.ActivityProjectPlaysEditBinding;
import com.evneren.gugu.databinding.ActivityProjectPlaysReadBinding;
import com.evneren.gugu.databinding.ActivityProjectUserManageBinding;
import com.evneren.gugu.databinding.ActivityWeiboClubBinding;
import com.evneren.gugu.databinding.ActivityWeiboTopicBinding;
import com.evneren.gugu.databinding.ComicSchoolDetailItemBinding;
import com.evneren.gugu.databinding.ComicSchoolDetailTopBinding;
import com.evneren.gugu.databinding.ComicSchoolTimeBinding;
import com.evneren.gugu.databinding.ComicSchoolTimeItemBinding;
import com.evneren.gugu.databinding.ComicSchoolTypeItemBinding;
import com.evneren.gugu.databinding.DialogCommonBinding;
import com.evneren.gugu.databinding.DialogCreationBinding;
import com.evneren.gugu.databinding.DialogInviteRewardBinding;
import com.evneren.gugu.databinding.DialogWeiboRuleBinding;
import com.evneren.gugu.databinding.DialogWeiboTopicBinding;
import com.evneren.gugu.databinding.FragmentProjectPlaysBinding;
import com.evneren.gugu.databinding.FragmentWeiboSquareInfoBinding;
import com.evneren.gugu.databinding.FragmentWeiboTabBinding;
import com.evneren.gugu.databinding.GuideDialogBinding;
import com.evneren.gugu.databinding.HomeMoreNormalItemBinding;
import com.evneren.gugu.databinding.HomeMoreSpecialItemBinding;
import com.evneren.gugu.databinding.InviteRuleItemBinding;
import com.evneren.gugu.databinding.NewPhotoItemBinding;
import com.evneren.gugu.databinding.NewUserDataNullBinding;
import com.evneren.gugu.databinding.NewUserEditorHeaderItemBinding;
import com.evneren.gugu.databinding.NewUserEditorItemBinding;
import com.evneren.gugu.databinding.OfferRewardCommentBinding;
import com.evneren.gugu.databinding.OfferRewardDetailBinding;
import com.evneren.gugu.databinding.PhotoEditBinding;
import com.evneren.gugu.databinding.ProjectPlaysDescItemBinding;
import com.evneren.gugu.databinding.ProjectPlaysListItemBinding;
import com.evneren.gugu.databinding.ProjectPlaysListTitleItemBinding;
import com.evneren.gugu.databinding.ProjectUserItemBinding;
import com.evneren.gugu.databinding.ProjectUserManageItemBinding;
import com.evneren.gugu.databinding.ProjectUserManageListItemBinding;
import com.evneren.gugu.databinding.ShopPackageBuyDialogBinding;
import com.evneren.gugu.databinding.ShopPackageDetailBinding;
import com.evneren.gugu.databinding.ShopPackageMenuItemBinding;
import com.evneren.gugu.databinding.ShopPackageSourceDetailBinding;
import com.evneren.gugu.databinding.ShopPackageSourceDetailItemBinding;
import com.evneren.gugu.databinding.ShopPackageSourceDetailTitleBinding;
import com.evneren.gugu.databinding.ShopPackageWealthItemBinding;
import com.evneren.gugu.databinding.TipSkipBinding;
import com.evneren.gugu.databinding.ViewTipFramelayoutBinding;
import com.evneren.gugu.databinding.ViewTipImageLayoutBinding;
import com.evneren.gugu.databinding.WeiboInfoImgItemBinding;
import com.evneren.gugu.databinding.WeiboInfoItemBinding;
import com.evneren.gugu.databinding.WeiboInfoNewsItemBinding;
import com.evneren.gugu.databinding.WeiboInfoPublishItemBinding;
import com.evneren.gugu.databinding.WeiboInfoSpecialItemBinding;
import com.evneren.gugu.databinding.WeiboInfoViewBinding;
import com.evneren.gugu.databinding.WeiboRuleTimeItemBinding;
import com.evneren.gugu.databinding.WeiboTopPopupBinding;
import com.evneren.gugu.databinding.WeiboTopicDialogItemBinding;
import com.evneren.gugu.databinding.WeiboTopicTopItemBinding;
import com.evneren.gugu.databinding.WeiboTopicTopManagerBinding;

/**
 * Links layout resource ids, root-view tags and BR ids to the binding classes in
 * com.evneren.gugu.databinding. The three lookups must list the same set of layouts for a
 * binding to be found from either a layout id or a view tag.
 */
class DataBinderMapper {
  /**
   * Compile-time constant with the value 15. Because it is static final and set from a literal,
   * any class that reads it gets the value copied in when that class is compiled, so changing it
   * here needs those readers rebuilt.
   */
  final static int TARGET_MIN_SDK = 15;

  /**
   * Takes no arguments and sets nothing, because every lookup below reads only its parameters and
   * static tables. Any number of instances therefore behave the same, and one instance can be
   * shared.
   */
  public DataBinderMapper() {
  }

  /**
   * Keeps the BR name table in its own nested class. Under Java's class initialisation rules, the
   * array is then built only when convertBrIdToString first touches InnerBrLookup, not when
   * DataBinderMapper is loaded.
   */
  private static class InnerBrLookup {
    /**
     * Indexed by BR id: the string at position n is the property name for id n, as the trailing
     * index comments record. It holds 35 entries, for ids 0 to 34.
     */
    static String[] sKeys;
    static  {
      // The order is the contract here. Inserting or removing a name shifts every later index, so
      // a name such as item, now at 23, would then be returned for a different id. The names are
      // in ASCII order, with _all first.
      sKeys = new String[] {
          "_all",//0
          "accept_info",//1
          "avatar",//2
          "bitmap",//3
          "btnTextCancel",//4
          "btnTextConfirm",//5
          "comic_id",//6
          "comic_image",//7
          "comic_title",//8
          "comment",//9
          "comment_list",//10
          "comment_num",//11
          "commenter_id",//12
          "comments",//13
          "created",//14
          "detail",//15
          "dialog",//16
          "gemNum",//17
          "has_accept",//18
          "has_like",//19
          "id",//20
          "inviteNum",//21
          "is_answer",//22
          "item",//23
          "like_num",//24
          "message",//25
          "name",//26
          "nickname",//27
          "photoItem",//28
          "reply_to_user",//29
          "reward_question_info",//30
          "select",//31
          "userLevel",//32
          "user_id",//33
          "val"};//34
    }
  }

  /**
   * Returns the binding for a single inflated root view by switching on layoutId and delegating to
   * that layout's static bind(view, bindingComponent); bindingComponent is passed through
   * unchanged. For example, layoutId R.layout.tip_skip returns TipSkipBinding.bind(view,
   * bindingComponent). Any id without a case, including the 0 that getLayoutId returns on a miss,
   * falls out of the switch to null.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Every case label is an R.layout field, so these fields must be compile-time constants for
    // the switch to compile. Two layouts sharing one id would be a duplicate-label compile error.
    switch(layoutId) {
      // Each layout name is paired with its binding class only by these case lines, as
      // activity_comic_project is with ActivityComicProjectBinding here. A renamed or added layout
      // therefore needs its case edited or added.
      case com.evneren.gugu.R.layout.activity_comic_project:
        return ActivityComicProjectBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_comic_project_read:
        return ActivityComicProjectReadBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_comic_school:
        return ActivityComicSchoolBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_comic_school_detail:
        return ActivityComicSchoolDetailBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_home_more:
        return ActivityHomeMoreBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_new_user_reward:
        return ActivityNewUserRewardBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_offer_reward_detail:
        return ActivityOfferRewardDetailBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_project_plays_edit:
        return ActivityProjectPlaysEditBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_project_plays_read:
        return ActivityProjectPlaysReadBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_project_user_manage:
        return ActivityProjectUserManageBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_weibo_club:
        return ActivityWeiboClubBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.activity_weibo_topic:
        return ActivityWeiboTopicBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.comic_school_detail_item:
        return ComicSchoolDetailItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.comic_school_detail_top:
        return ComicSchoolDetailTopBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.comic_school_time:
        return ComicSchoolTimeBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.comic_school_time_item:
        return ComicSchoolTimeItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.comic_school_type_item:
        return ComicSchoolTypeItemBinding.bind(view, bindingComponent);
      // The bind method is chosen from layoutId alone. Nothing here checks that view was inflated
      // from that layout, so the caller must pass the id that actually produced the view.
      case com.evneren.gugu.R.layout.dialog_common:
        return DialogCommonBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.dialog_creation:
        return DialogCreationBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.dialog_invite_reward:
        return DialogInviteRewardBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.dialog_weibo_rule:
        return DialogWeiboRuleBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.dialog_weibo_topic:
        return DialogWeiboTopicBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.fragment_project_plays:
        return FragmentProjectPlaysBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.fragment_weibo_square_info:
        return FragmentWeiboSquareInfoBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.fragment_weibo_tab:
        return FragmentWeiboTabBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.guide_dialog:
        return GuideDialogBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.home_more_normal_item:
        return HomeMoreNormalItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.home_more_special_item:
        return HomeMoreSpecialItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.invite_rule_item:
        return InviteRuleItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.new_photo_item:
        return NewPhotoItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.new_user_data_null:
        return NewUserDataNullBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.new_user_editor_header_item:
        return NewUserEditorHeaderItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.new_user_editor_item:
        return NewUserEditorItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.offer_reward_comment:
        return OfferRewardCommentBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.offer_reward_detail:
        return OfferRewardDetailBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.photo_edit:
        return PhotoEditBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.project_plays_desc_item:
        return ProjectPlaysDescItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.project_plays_list_item:
        return ProjectPlaysListItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.project_plays_list_title_item:
        return ProjectPlaysListTitleItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.project_user_item:
        return ProjectUserItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.project_user_manage_item:
        return ProjectUserManageItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.project_user_manage_list_item:
        return ProjectUserManageListItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_buy_dialog:
        return ShopPackageBuyDialogBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_detail:
        return ShopPackageDetailBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_menu_item:
        return ShopPackageMenuItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_source_detail:
        return ShopPackageSourceDetailBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_source_detail_item:
        return ShopPackageSourceDetailItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_source_detail_title:
        return ShopPackageSourceDetailTitleBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.shop_package_wealth_item:
        return ShopPackageWealthItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.tip_skip:
        return TipSkipBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.view_tip_framelayout:
        return ViewTipFramelayoutBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.view_tip_image_layout:
        return ViewTipImageLayoutBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_info_img_item:
        return WeiboInfoImgItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_info_item:
        return WeiboInfoItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_info_news_item:
        return WeiboInfoNewsItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_info_publish_item:
        return WeiboInfoPublishItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_info_special_item:
        return WeiboInfoSpecialItemBinding.bind(view, bindingComponent);
      // weibo_info_view and the weibo_info_*_item layouts each have their own id and binding
      // class. A similar name never selects a neighbouring case, because matching is on the exact
      // integer id.
      case com.evneren.gugu.R.layout.weibo_info_view:
        return WeiboInfoViewBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_rule_time_item:
        return WeiboRuleTimeItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_top_popup:
        return WeiboTopPopupBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_topic_dialog_item:
        return WeiboTopicDialogItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_topic_top_item:
        return WeiboTopicTopItemBinding.bind(view, bindingComponent);
      case com.evneren.gugu.R.layout.weibo_topic_top_manager:
        return WeiboTopicTopManagerBinding.bind(view, bindingComponent);
    }
    // Reached for any layout id without a case, because the switch has no default branch. Callers
    // receive null rather than an exception and must check the result before using it.
    return null;
  }

  /**
   * Variant for content with several root views. It ignores all three arguments and returns null
   * for every layout id, so none of the layouts listed above is bound through this path.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // The result is the same whether views is null, empty or filled, since the parameter is never
    // read.
    return null;
  }

  /**
   * Turns a root-view tag into a layout id. Tags take the form layout/<name>_0. The lookup hashes
   * the tag once, jumps to the case for that hash, then confirms the match with equals; a miss at
   * either step gives 0. For example, layout/tip_skip_0 selects the case that checks that exact
   * string and returns R.layout.tip_skip, while layout/tip_skip_1 matches no checked string and
   * returns 0.
   */
  int getLayoutId(String tag) {
    // A view without a tag yields null here. Returning 0 early keeps the hashCode call below from
    // throwing NullPointerException.
    if (tag == null) {
      return 0;
    }
    // String.hashCode is defined by the Java platform over the string's characters, so it gives
    // the same value on every run and device. That is what allows the case labels below to be
    // fixed literals.
    final int code = tag.hashCode();
    // Each label must equal the hashCode of the string its case checks. A label that did not match
    // would leave that layout unreachable by tag. The labels run in ascending numeric order, which
    // has no effect on how a case is chosen.
    switch(code) {
      case -2065725273: {
        // The equals check is needed because different strings can share a hash. A tag that only
        // collides with this label fails here and breaks out to the final return 0.
        if(tag.equals("layout/project_plays_desc_item_0")) {
          return com.evneren.gugu.R.layout.project_plays_desc_item;
        }
        // Breaks out instead of trying other cases, because a tag has exactly one hash and no
        // other label can match it.
        break;
      }
      case -2026655819: {
        if(tag.equals("layout/weibo_info_img_item_0")) {
          return com.evneren.gugu.R.layout.weibo_info_img_item;
        }
        break;
      }
      case -2000841407: {
        if(tag.equals("layout/project_plays_list_title_item_0")) {
          return com.evneren.gugu.R.layout.project_plays_list_title_item;
        }
        break;
      }
      case -1735666969: {
        if(tag.equals("layout/shop_package_menu_item_0")) {
          return com.evneren.gugu.R.layout.shop_package_menu_item;
        }
        break;
      }
      case -1607893024: {
        if(tag.equals("layout/fragment_project_plays_0")) {
          return com.evneren.gugu.R.layout.fragment_project_plays;
        }
        break;
      }
      case -1576669674: {
        if(tag.equals("layout/dialog_weibo_rule_0")) {
          return com.evneren.gugu.R.layout.dialog_weibo_rule;
        }
        break;
      }
      case -1536821663: {
        if(tag.equals("layout/guide_dialog_0")) {
          return com.evneren.gugu.R.layout.guide_dialog;
        }
        break;
      }
      case -1259211820: {
        if(tag.equals("layout/project_user_manage_list_item_0")) {
          return com.evneren.gugu.R.layout.project_user_manage_list_item;
        }
        break;
      }
      case -1256190803: {
        if(tag.equals("layout/photo_edit_0")) {
          return com.evneren.gugu.R.layout.photo_edit;
        }
        break;
      }
      case -1009834007: {
        if(tag.equals("layout/shop_package_source_detail_0")) {
          return com.evneren.gugu.R.layout.shop_package_source_detail;
        }
        break;
      }
      case -981699275: {
        if(tag.equals("layout/new_photo_item_0")) {
          return com.evneren.gugu.R.layout.new_photo_item;
        }
        break;
      }
      case -957205046: {
        if(tag.equals("layout/offer_reward_detail_0")) {
          return com.evneren.gugu.R.layout.offer_reward_detail;
        }
        break;
      }
      case -939470357: {
        // shop_package_source_detail and shop_package_source_detail_item have separate tags.
        // equals compares the whole string, so a tag that merely starts with the shorter name
        // never selects its layout.
        if(tag.equals("layout/shop_package_source_detail_item_0")) {
          return com.evneren.gugu.R.layout.shop_package_source_detail_item;
        }
        break;
      }
      case -815577216: {
        if(tag.equals("layout/fragment_weibo_square_info_0")) {
          return com.evneren.gugu.R.layout.fragment_weibo_square_info;
        }
        break;
      }
      case -650001708: {
        if(tag.equals("layout/activity_comic_school_0")) {
          return com.evneren.gugu.R.layout.activity_comic_school;
        }
        break;
      }
      case -635039586: {
        if(tag.equals("layout/activity_comic_school_detail_0")) {
          return com.evneren.gugu.R.layout.activity_comic_school_detail;
        }
        break;
      }
      case -592340411: {
        if(tag.equals("layout/fragment_weibo_tab_0")) {
          return com.evneren.gugu.R.layout.fragment_weibo_tab;
        }
        break;
      }
      case -484516358: {
        if(tag.equals("layout/project_plays_list_item_0")) {
          return com.evneren.gugu.R.layout.project_plays_list_item;
        }
        break;
      }
      case -463927845: {
        if(tag.equals("layout/weibo_info_news_item_0")) {
          return com.evneren.gugu.R.layout.weibo_info_news_item;
        }
        break;
      }
      case -401632582: {
        if(tag.equals("layout/comic_school_detail_top_0")) {
          return com.evneren.gugu.R.layout.comic_school_detail_top;
        }
        break;
      }
      case -303446252: {
        if(tag.equals("layout/comic_school_time_item_0")) {
          return com.evneren.gugu.R.layout.comic_school_time_item;
        }
        break;
      }
      case -294441541: {
        if(tag.equals("layout/activity_home_more_0")) {
          return com.evneren.gugu.R.layout.activity_home_more;
        }
        break;
      }
      case -280091129: {
        if(tag.equals("layout/comic_school_type_item_0")) {
          return com.evneren.gugu.R.layout.comic_school_type_item;
        }
        break;
      }
      case -189392340: {
        if(tag.equals("layout/activity_project_plays_edit_0")) {
          return com.evneren.gugu.R.layout.activity_project_plays_edit;
        }
        break;
      }
      case -25068585: {
        if(tag.equals("layout/dialog_weibo_topic_0")) {
          return com.evneren.gugu.R.layout.dialog_weibo_topic;
        }
        break;
      }
      // Hash codes are signed ints, so labels run both negative and positive. The switch compares
      // the full 32-bit value, and sign carries no meaning.
      case 116879418: {
        if(tag.equals("layout/weibo_topic_top_item_0")) {
          return com.evneren.gugu.R.layout.weibo_topic_top_item;
        }
        break;
      }
      case 123676048: {
        if(tag.equals("layout/comic_school_detail_item_0")) {
          return com.evneren.gugu.R.layout.comic_school_detail_item;
        }
        break;
      }
      case 183456440: {
        if(tag.equals("layout/activity_project_plays_read_0")) {
          return com.evneren.gugu.R.layout.activity_project_plays_read;
        }
        break;
      }
      case 218810477: {
        if(tag.equals("layout/home_more_normal_item_0")) {
          return com.evneren.gugu.R.layout.home_more_normal_item;
        }
        break;
      }
      case 282772098: {
        if(tag.equals("layout/dialog_creation_0")) {
          return com.evneren.gugu.R.layout.dialog_creation;
        }
        break;
      }
      case 294494651: {
        if(tag.equals("layout/activity_comic_project_0")) {
          return com.evneren.gugu.R.layout.activity_comic_project;
        }
        break;
      }
      case 312946446: {
        if(tag.equals("layout/dialog_common_0")) {
          return com.evneren.gugu.R.layout.dialog_common;
        }
        break;
      }
      case 340343229: {
        if(tag.equals("layout/new_user_data_null_0")) {
          return com.evneren.gugu.R.layout.new_user_data_null;
        }
        break;
      }
      case 387145199: {
        if(tag.equals("layout/weibo_rule_time_item_0")) {
          return com.evneren.gugu.R.layout.weibo_rule_time_item;
        }
        break;
      }
      case 405851688: {
        if(tag.equals("layout/weibo_topic_top_manager_0")) {
          return com.evneren.gugu.R.layout.weibo_topic_top_manager;
        }
        break;
      }
      case 418641055: {
        if(tag.equals("layout/shop_package_detail_0")) {
          return com.evneren.gugu.R.layout.shop_package_detail;
        }
        break;
      }
      case 456878831: {
        if(tag.equals("layout/shop_package_buy_dialog_0")) {
          return com.evneren.gugu.R.layout.shop_package_buy_dialog;
        }
        break;
      }
      case 466292121: {
        if(tag.equals("layout/tip_skip_0")) {
          return com.evneren.gugu.R.layout.tip_skip;
        }
        break;
      }
      case 503856729: {
        if(tag.equals("layout/home_more_special_item_0")) {
          return com.evneren.gugu.R.layout.home_more_special_item;
        }
        break;
      }
      case 556391712: {
        if(tag.equals("layout/comic_school_time_0")) {
          return com.evneren.gugu.R.layout.comic_school_time;
        }
        break;
      }
      case 786348437: {
        if(tag.equals("layout/project_user_manage_item_0")) {
          return com.evneren.gugu.R.layout.project_user_manage_item;
        }
        break;
      }
      case 793154959: {
        if(tag.equals("layout/view_tip_framelayout_0")) {
          return com.evneren.gugu.R.layout.view_tip_framelayout;
        }
        break;
      }
      case 869481800: {
        if(tag.equals("layout/offer_reward_comment_0")) {
          return com.evneren.gugu.R.layout.offer_reward_comment;
        }
        break;
      }
      case 883158046: {
        if(tag.equals("layout/activity_weibo_topic_0")) {
          return com.evneren.gugu.R.layout.activity_weibo_topic;
        }
        break;
      }
      case 897916473: {
        if(tag.equals("layout/weibo_info_item_0")) {
          return com.evneren.gugu.R.layout.weibo_info_item;
        }
        break;
      }
      case 997315878: {
        if(tag.equals("layout/new_user_editor_item_0")) {
          return com.evneren.gugu.R.layout.new_user_editor_item;
        }
        break;
      }
      case 1020993871: {
        if(tag.equals("layout/weibo_topic_dialog_item_0")) {
          return com.evneren.gugu.R.layout.weibo_topic_dialog_item;
        }
        break;
      }
      case 1065624356: {
        if(tag.equals("layout/dialog_invite_reward_0")) {
          return com.evneren.gugu.R.layout.dialog_invite_reward;
        }
        break;
      }
      case 1070496361: {
        if(tag.equals("layout/weibo_info_publish_item_0")) {
          return com.evneren.gugu.R.layout.weibo_info_publish_item;
        }
        break;
      }
      case 1105308697: {
        if(tag.equals("layout/shop_package_wealth_item_0")) {
          return com.evneren.gugu.R.layout.shop_package_wealth_item;
        }
        break;
      }
      case 1133811416: {
        if(tag.equals("layout/view_tip_image_layout_0")) {
          return com.evneren.gugu.R.layout.view_tip_image_layout;
        }
        break;
      }
      case 1240788628: {
        if(tag.equals("layout/new_user_editor_header_item_0")) {
          return com.evneren.gugu.R.layout.new_user_editor_header_item;
        }
        break;
      }
      case 1251492735: {
        if(tag.equals("layout/weibo_info_special_item_0")) {
          return com.evneren.gugu.R.layout.weibo_info_special_item;
        }
        break;
      }
      case 1259946315: {
        // As with every case, the checked string must match the view's tag character for
        // character, including the layout/ prefix and the _0 suffix. Any other spelling falls
        // through to 0.
        if(tag.equals("layout/weibo_info_view_0")) {
          return com.evneren.gugu.R.layout.weibo_info_view;
        }
        break;
      }
      case 1346762012: {
        if(tag.equals("layout/activity_comic_project_read_0")) {
          return com.evneren.gugu.R.layout.activity_comic_project_read;
        }
        break;
      }
      case 1364397450: {
        if(tag.equals("layout/activity_new_user_reward_0")) {
          return com.evneren.gugu.R.layout.activity_new_user_reward;
        }
        break;
      }
      case 1633839990: {
        if(tag.equals("layout/invite_rule_item_0")) {
          return com.evneren.gugu.R.layout.invite_rule_item;
        }
        break;
      }
      case 1636187757: {
        if(tag.equals("layout/project_user_item_0")) {
          return com.evneren.gugu.R.layout.project_user_item;
        }
        break;
      }
      case 1759372612: {
        if(tag.equals("layout/activity_offer_reward_detail_0")) {
          return com.evneren.gugu.R.layout.activity_offer_reward_detail;
        }
        break;
      }
      case 1771158519: {
        if(tag.equals("layout/weibo_top_popup_0")) {
          return com.evneren.gugu.R.layout.weibo_top_popup;
        }
        break;
      }
      case 1812705538: {
        if(tag.equals("layout/shop_package_source_detail_title_0")) {
          return com.evneren.gugu.R.layout.shop_package_source_detail_title;
        }
        break;
      }
      case 2033016873: {
        if(tag.equals("layout/activity_weibo_club_0")) {
          return com.evneren.gugu.R.layout.activity_weibo_club;
        }
        break;
      }
      case 2080460153: {
        if(tag.equals("layout/activity_project_user_manage_0")) {
          return com.evneren.gugu.R.layout.activity_project_user_manage;
        }
        // Last case. Adding a layout means adding a case here whose label is that tag's hashCode
        // and whose body checks the same string.
        break;
      }
    }
    // Reached for a non-null tag with no matching label, or with a matching hash whose string
    // differs. This 0 is the same not-found value as the null-tag branch, and since no resource id
    // is 0, getDataBinder has no case for it and returns null.
    return 0;
  }

  /**
   * Maps a BR id back to its property name by indexing the table; the first call triggers
   * InnerBrLookup's initialisation. For example, 23 returns item, 0 returns _all, and 35 returns
   * null.
   */
  String convertBrIdToString(int id) {
    // Both bounds are checked, so a negative or too-large id returns null instead of throwing
    // ArrayIndexOutOfBoundsException. The upper bound reads the array length, so it follows any
    // change in the table's size.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    // Strings are immutable, so returning the element directly cannot alter the table's contents.
    return InnerBrLookup.sKeys[id];
  }
}
