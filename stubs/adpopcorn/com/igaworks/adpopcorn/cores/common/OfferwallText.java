package com.igaworks.adpopcorn.cores.common;

import android.content.Context;

/**
 * Stand-in for the ad SDK: the texts the offerwall dialogs show, in plain English.
 */
public class OfferwallText {
    private static OfferwallText instance;

    public static synchronized OfferwallText getInstance(Context context) {
        if (instance == null) {
            instance = new OfferwallText();
        }
        return instance;
    }

    // campaign dialog and list
    public String positiveButtonText = "Join";
    public String negativeButtonText = "Close";
    public String alreadyParticipatedText = "Joined";
    public String alreadyCompletedText = "Completed";
    public String participatedLabel = "Joined";
    public String participatedLabelAlt = "Completed";
    public String comingSoonLabel = "Coming soon";
    public String comingSoonLabelAlt = "Starts soon";
    public String videoTypeLabel = "Video";
    public String otherTypeLabel = "Free";

    // history
    public String topBarTitle = "History";
    public String historyButtonText = "History";
    public String dateHeader = "Date";
    public String titleHeader = "Campaign";
    public String rewardHeader = "Reward";
    public String emptyMessage = "No completed campaigns yet.";
    public String listEndMessage = "End of list.";
    public String retryTitle = "Network error";
    public String retryMessage = "The list could not be loaded.";
    public String retryButtonText = "Retry";
    public String retryCancelText = "Close";

    // support
    public String supportTitle = "Support";
    public String faqTitle = "Frequently asked questions";
    public String faqFirst = "1. Rewards can take a few minutes to arrive.";
    public String faqSecond = "2. A campaign joined before cannot be joined again.";
    public String faqThird = "3. Install and open the app to complete a campaign.";
    public String faqFourth = "4. Keep the app installed until the reward arrives.";
    public String faqMoreText = "more";
    public String categoryHint = "Choose a category";
    public String generalInquiryItem = "General questions";
    public String inquiryDescription = "Tell us what happened.\nWe will answer by email.";
    public String nameHint = "Name";
    public String phoneHint = "Phone number";
    public String emailHint = "Email";
    public String hintSuffix = " (required)";
    public String emailDomainFirst = "gmail.com";
    public String emailDomainSecond = "yahoo.com";
    public String emailDomainThird = "outlook.com";
    public String emailDomainDirectInput = "Type a domain";
    public String messageHint = "Message";
    public String messageNotice = "Your email is used only to answer this inquiry.";
    public String submitText = "Send";
    public String subjectFirst = "I did not get my reward";
    public String subjectSecond = "How do I join a campaign?";
    public String subjectFirstMessage = "Rewards arrive once the campaign's task is done. If none arrived, pick a category above and send us an inquiry.";
    public String subjectSecondMessage = "Tap a campaign in the list and follow the task it describes.";
    public String externalLinkTitle = "Leave the app";
    public String externalLinkMessage = "This inquiry continues outside the app.";
    public String confirmText = "OK";
    public String inquirySentTitle = "Inquiry sent";
    public String inquirySentMessage = "We will answer by email.";
    public String selectCategoryToast = "Choose a category first.";
    public String requiredInputToast = "Fill in the required fields.";
    public String invalidPhoneToast = "Check the phone number.";
    public String invalidEmailToast = "Check the email address.";
    public String emptyMessageToast = "Write a message.";
    public String requestFailedToast = "The request failed. Try again later.";
}
