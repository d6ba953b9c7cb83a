/*
 * Collects the layout resource ids that the view bindings inflate into one static holder of
 * constants, each field copying one entry of the app's generated R.layout class. Nothing is
 * computed here: a value changes only when R is regenerated. Renaming or deleting a layout file
 * therefore means editing the field that refers to it. Fields are listed in ASCII order of their
 * names, so upper case comes before lower case and camel case before underscores; a new field
 * should keep that order.
 */
package app.attrs;

import me.circle24.app.R;

/**
 * The layouts that the view bindings in app.ui.binding inflate. Each file is named after the
 * binding that inflates it, as view binding names its classes (ChannelCoverBinding2 inflates
 * channel_cover2), since the field names are not legal file names.
 */
public final class LayoutIds {
    public static final int J = R.layout.message_progress;
    public static final int K = R.layout.round_corner_list_item;
    public static final int adminMessage = R.layout.admin_message;
    /**
     * Points at channel_cover2, while channel_cover itself is held by i further down, so the field
     * name alone does not show which of the two files is loaded.
     */
    public static final int channelCover = R.layout.channel_cover2;
    public static final int channelCoverFooter = R.layout.channel_cover_footer;
    public static final int channelHeader = R.layout.channel_header;
    public static final int channelPreview = R.layout.channel_preview;
    public static final int channel_cover_item = R.layout.channel_cover_item;
    public static final int channel_cover_scroll = R.layout.channel_cover_scroll;
    public static final int channel_info = R.layout.channel_info;
    public static final int emojiReactionUser = R.layout.emoji_reaction_user;
    public static final int emoji_reaction = R.layout.emoji_reaction;
    public static final int emoji_view = R.layout.emoji_view;
    /**
     * Here the camel-case and underscored names point at different files: fileMessage loads
     * file_message and file_message2 loads file_message2. The spelling of the name decides which
     * layout is inflated.
     */
    public static final int fileMessage = R.layout.file_message;
    public static final int file_message2 = R.layout.file_message2;
    public static final int frame_message = R.layout.frame_message;
    public static final int h = R.layout.scroll_settings;
    public static final int i = R.layout.channel_cover;
    public static final int icon_text = R.layout.icon_text;
    public static final int image_texts = R.layout.image_texts;
    public static final int image_two_icons = R.layout.image_two_icons;
    public static final int j0 = R.layout.settings_switch_item;
    public static final int k = R.layout.recycler_edit;
    public static final int k0 = R.layout.action_button;
    public static final int l0 = R.layout.progress_overlay;
    public static final int messageInput = R.layout.message_input;
    public static final int messageInput2 = R.layout.message_input2;
    /**
     * Loads message_item2, not message_item; the underscored message_item field below loads
     * message_item.
     */
    public static final int messageItem = R.layout.message_item2;
    public static final int messagePreview = R.layout.message_preview;
    public static final int messageStatus2 = R.layout.message_status2;
    public static final int message_header = R.layout.message_header;
    public static final int message_item = R.layout.message_item;
    public static final int message_status = R.layout.message_status;
    public static final int otherFileMessage = R.layout.other_file_message;
    public static final int otherImageFileMessage = R.layout.other_image_file_message;
    public static final int otherQuotedFileMessage = R.layout.other_quoted_file_message;
    public static final int otherQuotedMessage = R.layout.other_quoted_message;
    public static final int otherQuotedMessage2 = R.layout.other_quoted_message2;
    public static final int otherVideoFileMessage = R.layout.other_video_file_message;
    public static final int pagerRecycler = R.layout.pager_recycler;
    public static final int round_corner_text = R.layout.round_corner_text;
    public static final int roundedMessage = R.layout.rounded_message;
    public static final int selectUserPreview = R.layout.select_user_preview;
    public static final int single_image = R.layout.single_image;
    public static final int single_text = R.layout.single_text;
    public static final int suggested_mention_preview = R.layout.suggested_mention_preview;
    public static final int tabPager = R.layout.tab_pager;
    public static final int textPreview = R.layout.text_preview;
    public static final int text_only = R.layout.text_only;
    /**
     * Loads themeable_list2, while the underscored themeable_list field just below loads
     * themeable_list.
     */
    public static final int themeableList = R.layout.themeable_list2;
    public static final int themeable_list = R.layout.themeable_list;
    public static final int themeable_recycler_view = R.layout.themeable_recycler_view;
    public static final int thumbnail_text = R.layout.thumbnail_text;
    public static final int timeline_message_view = R.layout.timeline_message_view;
    public static final int title = R.layout.title;
    /**
     * userMessage, user_message2 and user_message_view each load a separate layout.
     */
    public static final int userMessage = R.layout.user_message;
    public static final int userSettings = R.layout.user_settings;
    public static final int user_message2 = R.layout.user_message2;
    public static final int user_message_view = R.layout.user_message_view;
    public static final int user_preview = R.layout.user_preview;
    public static final int videoFileMessage = R.layout.video_file_message;

    /**
     * Only constants live here, so the private constructor prevents instances and final prevents
     * subclasses.
     */
    private LayoutIds() {
    }
}
