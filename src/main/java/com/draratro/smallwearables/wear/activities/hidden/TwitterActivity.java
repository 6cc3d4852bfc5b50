/*
 * Empty subclass that reuses TwitterActivity unchanged under this package.
 */
package com.draratro.smallwearables.wear.activities.hidden;

public class TwitterActivity
extends com.draratro.smallwearables.wear.activities.TwitterActivity {
}
