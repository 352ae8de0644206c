// Stand-in for the Facebook SDK (com.facebook.share.model): a link to share. Only its type is used
// (ShareDialog.canShow).
package com.facebook.share.model;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }
}
