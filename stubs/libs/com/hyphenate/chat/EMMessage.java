// Stand-in for a Hyphenate IM message (none is ever received here).
package com.hyphenate.chat;

public class EMMessage {
}
