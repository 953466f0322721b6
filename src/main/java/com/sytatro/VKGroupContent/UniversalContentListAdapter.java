/*
 * Adapts a mixed feed list to Android list rows: an optional app banner (SeriaAppInfo) at the top,
 * posts of the imported Post class as category rows, and posts of the vkapi Post class filtered by
 * isSkippedItem. The item's class picks a view type, getViewByType builds a row for that type, and
 * fillViewByType binds data to it. These methods handle only the two types added here and pass the
 * rest to ListAdapter. The prepend methods add newer posts just below the banner, so the banner
 * stays at index 0. They stop at the post already at the top so no duplicates are inserted.
 */
package com.sytatro.VKGroupContent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.VKGroupContent.api.MethodResponse.Post;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.entity.GroupInfo;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class UniversalContentListAdapter extends ListAdapter {
    /**
     * Width passed to the row holders and to the branding banner; zero unless set by the
     * constructor or setMaxWidth.
     */
    protected int maxWidth = 0;
    /**
     * Per-group skip settings keyed by the positive group id that isSkippedItem derives from
     * from_id; null means every group uses the default of skipping link posts.
     */
    protected HashMap<Integer, GroupInfo> skipLinkGroups;

    protected static final int TYPE_ITEM_CATEGORY = 3;
    protected static final int TYPE_SERIAAPP_BANNER = 4;
    /**
     * Android requires every getItemViewType result to be below getViewTypeCount, so this must
     * stay above the largest type in use, currently 4.
     */
    protected static final int TYPE_MAX_COUNT = 5;

    public UniversalContentListAdapter(Activity ctx) {
        super(ctx);
    }
    public UniversalContentListAdapter(Activity ctx, int maxWidth) {
        super(ctx);
        this.maxWidth = maxWidth;
    }
    public void setMaxWidth(int w){this.maxWidth = w;}
    public void setSkipLinkGroups(HashMap<Integer, GroupInfo> skipLinks) { skipLinkGroups = skipLinks; }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Type is chosen by the item's class: SeriaAppInfo gives 4, the imported Post gives 3, and
        // anything else, including the vkapi Post, goes to the base class.
        int type;
        if(contentList.size() > 0 && position < contentList.size() && contentList.get(position) instanceof SeriaAppInfo) {
            type = TYPE_SERIAAPP_BANNER;
        }
        else if(contentList.size() > position && contentList.get(position) instanceof Post) {
            type = TYPE_ITEM_CATEGORY;
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    protected Boolean isSkippedItem(Object item){
        Boolean result;
        // Only vkapi posts are filtered; every other item class is kept.
        if(item instanceof com.sytatro.vkapi.classes.MethodResponse.Post) {
            Boolean skipLinks = true;
            com.sytatro.vkapi.classes.MethodResponse.Post itemPost = (com.sytatro.vkapi.classes.MethodResponse.Post) item;
            // Group walls have negative owner ids, so from_id -123 gives group id 123, the key
            // used in skipLinkGroups.
            Integer groupId = itemPost.from_id * -1;
            // A post is kept only if its type is "post" and it mentions no club, or mentions its
            // own club; from_id -123 with text "see [club456|x]" is skipped by the else branch.
            if(itemPost.post_type.equals("post") && (!itemPost.text.contains("[club") || itemPost.text.contains("[club" + groupId))) {
                String lowerText = itemPost.text.toLowerCase();
                // A group listed in skipLinkGroups replaces the default link setting and may add
                // its own regex, which is matched against the lowercased text.
                if(skipLinkGroups != null && skipLinkGroups.containsKey(groupId)) {
                    skipLinks = skipLinkGroups.get(groupId).skipWithLinks;
                    String skipExtraPattern = skipLinkGroups.get(groupId).skipPatternExtra;
                    if(skipExtraPattern != null && skipExtraPattern.length() > 0 &&
                       Pattern.compile(skipLinkGroups.get(groupId).skipPatternExtra).matcher(lowerText).find()) {
                        return true;
                    }
                }
                // With link skipping on, a post is dropped for a link-like word in its text or for
                // any link attachment.
                if(skipLinks) {
                    // The dots are escaped, so a word such as "income" does not count as a link.
                    if(Pattern.compile(".*(http|www\\.|\\.com|\\.ru|vk\\.cc).*").matcher(lowerText).find()){
                        return true;
                    }
                    if(itemPost.getAttachmentLinksCount() > 0) {
                        return true;
                    }
                }
                // A post whose attachments include no photo, video or doc is dropped, for example
                // one carrying only a poll; a post with no attachments at all is kept.
                if(itemPost.attachments.size() > 0 &&
                        itemPost.getAttachmentPhotosCount() == 0 && itemPost.getAttachmentVideosCount() == 0 && itemPost.getAttachmentDocsCount() == 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected View getContentView() {
        // The holder stored in the tag is what fillContentView reads back, so rows of this type
        // must come from this method.
        View v = inflater.inflate(R.layout.groupcontentlist_item, null);
        GroupContentListItemHolder holder = new GroupContentListItemHolder(this, v);
        v.setTag(holder);
        return v;
    }
    @Override
    protected View fillContentView(int position, View convertView, Object post) {
        GroupContentListItemHolder holder = (GroupContentListItemHolder) convertView.getTag();
        holder.fill(position, ctx, (com.sytatro.vkapi.classes.MethodResponse.Post)post, maxWidth);
        return convertView;
    }

    protected View getCategoryContentView() {
        // Uses the same layout as group posts but with a different holder, so a recycled row must
        // not move between types 3 and the base content type.
        View v = inflater.inflate(R.layout.groupcontentlist_item, null);
        CategoryContentListItemHolder holder = new CategoryContentListItemHolder(this, v);
        v.setTag(holder);
        return v;
    }
    protected View fillCategoryContentView(int position, View convertView, Object post/*Post*/) {
        CategoryContentListItemHolder holder = (CategoryContentListItemHolder) convertView.getTag();
        holder.fill(position, ctx, (Post) post, maxWidth);
        return convertView;
    }

    @Override
    protected View getADView() {
        // Ad rows are an empty layout that fillADView leaves unchanged, so they show no content
        // here.
        return new LinearLayout(ctx);
    }
    @Override
    protected View fillADView(int position, View convertView, Object json) {
        return convertView;
    }

    @Override
    protected View getViewByType(int type, View convertView) {
        View view = super.getViewByType(type,convertView);
        // Types 3 and 4 are built here only when the base class returns null for them.
        if(view == null) {
            switch (type) {
                case TYPE_ITEM_CATEGORY:
                    view = getCategoryContentView();
                    break;
                case TYPE_SERIAAPP_BANNER:
                    view = getSeriaAppView();
                    break;
            }
        }
        return view;
    }

    @Override
    protected View fillViewByType(int type, int position, View convertView, Object jObj) {
        // Binding mirrors getViewByType: 3 and 4 are handled here and all other types go to the
        // base class.
        switch (type) {
            case TYPE_ITEM_CATEGORY:
                convertView = fillCategoryContentView(position, convertView, jObj);
                break;
            case TYPE_SERIAAPP_BANNER:
                convertView = fillSeriaAppView(position, convertView, jObj);
                break;
            default:
                convertView = super.fillViewByType(type, position, convertView, jObj);
                break;
        }
        return convertView;
    }

    protected View getSeriaAppView() {
        LinearLayout ln = new LinearLayout(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Two banner forms: with a branding ad the Branding network fills the layout, otherwise a
        // stretchy image becomes its only child, which fillSeriaAppView expects at index 0.
        if(ADManager.getInstance().isBrandingAd()) {
            Branding brandingAd = (Branding) ADManager.getInstance().getAdNetwork("Branding");
            brandingAd.showBanner((Activity)ctx, ln, maxWidth);
        } else {
            final StretchyImageView iv = new StretchyImageView(ctx);
            iv.setLayoutParams(lp);
            ln.addView(iv);
            iv.setPadding(0, 0, 0, 0);
            iv.setAdjustViewBounds(true);
            iv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The tag is set in fillSeriaAppView, so the click opens the app of the banner
                    // last bound to this row.
                    SeriaAppInfo seriaAppInfo = (SeriaAppInfo) view.getTag();
                    String url;
                    if(seriaAppInfo.url == null || seriaAppInfo.url.length() == 0) {
                        url = "market://details?id=" + seriaAppInfo.appPackage;
                    }
                    else {
                        url = seriaAppInfo.url;
                    }
                    DialogManager.showAppInGooglePlay(ctx, url);
                    Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "ad_topContentBanner", "click", url, 1L);
                }
            });
        }
        return ln;
    }

    protected View fillSeriaAppView(int position, View convertView, Object obj) {
        // Binding assumes the branding state matches the one in force when the row was built;
        // under branding the layout is left as the network filled it.
        if(!ADManager.getInstance().isBrandingAd()) {
            SeriaAppInfo seriaAppInfo = (SeriaAppInfo) obj;

            StretchyImageView iv = (StretchyImageView) ((ViewGroup) convertView).getChildAt(0);
            ImageLoader.getInstance().displayImage(seriaAppInfo.imgUrl, iv);
            iv.setTag(seriaAppInfo);

            String url;
            if(seriaAppInfo.url == null || seriaAppInfo.url.length() == 0) {
                url = "market://details?id=" + seriaAppInfo.appPackage;
            }
            else {
                url = seriaAppInfo.url;
            }
            // A "show" event is tracked each time the row is bound, including when it is rebound
            // after scrolling.
            Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "ad_topContentBanner", "show", url, 1L);
        }
        return convertView;
    }

    @Override
    public void prependItem(Object item) {
        // The item's class picks the prepend path; null and other classes are ignored.
        if(item != null) {
            if(item instanceof com.sytatro.vkapi.classes.MethodResponse.Post) {
                prependGroupPostItem(item);
            } else if(item instanceof Post) {
                prependCategoryPostItem(item);
            }
        }
    }

    @Override
    public void prependItems(ArrayList<? extends Object> items) {
        if(items != null && items.size() != 0) {
            // Only the first element is checked, so the whole list is treated as the class of its
            // first item.
            if(items.get(0) instanceof com.sytatro.vkapi.classes.MethodResponse.Post) {
                prependGroupPostItems(items);
            } else if(items.get(0) instanceof Post) {
                prependCategoryPostItems(items);
            }
        }
    }

    /**
     * A post with the same id as the first post is not prepended again. The first post follows
     * the banner when there is one; an empty list simply takes the item.
     */
    protected void prependGroupPostItem(Object item) {
        // Index 1 when the banner is first, for example [banner, post] gives 1; otherwise 0.
        int top = contentList.size() > 0 && getItemViewType(0) == UniversalContentListAdapter.TYPE_SERIAAPP_BANNER ? 1 : 0;
        // A duplicate must match both id and to_id; unlike the list variant, this path does not
        // run isSkippedItem.
        if(contentList.size() <= top || ((com.sytatro.vkapi.classes.MethodResponse.Post) item).id != ((com.sytatro.vkapi.classes.MethodResponse.Post) contentList.get(top)).id
                || ((com.sytatro.vkapi.classes.MethodResponse.Post) item).to_id != ((com.sytatro.vkapi.classes.MethodResponse.Post) contentList.get(top)).to_id) {
            contentList.add(top, item);
            this.notifyDataSetChanged();
        }
    }
    protected void prependCategoryPostItem(Object item) {
        int top = contentList.size() > 0 && getItemViewType(0) == UniversalContentListAdapter.TYPE_SERIAAPP_BANNER ? 1 : 0;
        // Category posts are compared by their String id alone.
        if(contentList.size() <= top || !((Post) item).id.equals(((Post) contentList.get(top)).id)) {
            contentList.add(top, item);
            this.notifyDataSetChanged();
        }
    }

    protected void prependGroupPostItems(ArrayList<? extends Object> items) {
        if(items.size() != 0){
            // Добавляем новые элементы в начало списка (после баннера), пока не встретим уже имеющийся первый id
            int firstId = 0;
            int firstToId = 0;
            int contentPosition = 0;
            if(contentList.size() > 0) {
                if(getItemViewType(0) == UniversalContentListAdapter.TYPE_SERIAAPP_BANNER) {
                    firstId = ((com.sytatro.vkapi.classes.MethodResponse.Post) contentList.get(1)).id;
                    firstToId = ((com.sytatro.vkapi.classes.MethodResponse.Post) contentList.get(1)).to_id;
                    contentPosition = 1;
                } else {
                    firstId = ((com.sytatro.vkapi.classes.MethodResponse.Post) contentList.get(0)).id;
                    firstToId = ((com.sytatro.vkapi.classes.MethodResponse.Post) contentList.get(0)).to_id;
                }
            }
            Boolean isUpdated = false;
            if(contentList.size() > 0) {
                // New items are expected newest first; each is inserted after the last so their
                // order is kept. With [banner, p10] and items [p12, p11, p10, p9], p12 goes to 1
                // and p11 to 2, then the loop stops at p10.
                for (int i = 0; i < items.size() && (firstId != ((com.sytatro.vkapi.classes.MethodResponse.Post) items.get(i)).id || firstToId != ((com.sytatro.vkapi.classes.MethodResponse.Post) items.get(i)).to_id); i++) {
                    if (!isSkippedItem(items.get(i))) {
                        contentList.add(contentPosition++, items.get(i));
                        isUpdated = true;
                    }
                }
                // Notify once for the whole batch, and only if something was inserted.
                if (isUpdated) {
                    this.notifyDataSetChanged();
                }
            } else {
                // With nothing in the list there is no top post to stop at, so the whole batch
                // goes to the base addItems.
                addItems(items);
            }
        }
    }

    public void prependCategoryPostItems(ArrayList<? extends Object> items) {
        if(items.size() != 0){
            // Добавляем новые элементы в начало списка (после баннера), пока не встретим уже имеющийся первый id
            String firstId = null;
            int contentPosition = 0;
            if(contentList.size() > 0) {
                if(getItemViewType(0) == UniversalContentListAdapter.TYPE_SERIAAPP_BANNER) {
                    firstId = ((Post) contentList.get(1)).id;
                    contentPosition = 1;
                } else {
                    firstId = ((Post) contentList.get(0)).id;
                }
            }
            Boolean isUpdated = false;
            if(contentList.size() > 0) {
                // Same stop rule as the group variant, but only the String id is compared.
                for (int i = 0; i < items.size() && !firstId.equals(((Post) items.get(i)).id); i++) {
                    if (!isSkippedItem(items.get(i))) {
                        contentList.add(contentPosition++, items.get(i));
                        isUpdated = true;
                    }
                }
                if (isUpdated) {
                    this.notifyDataSetChanged();
                }
            } else {
                addItems(items);
            }
        }
    }
}
