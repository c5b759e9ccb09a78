// Stand-in for a Hyphenate IM message (the stand-in carries no content).
package com.hyphenate.chat;

public class EMMessage {
}
