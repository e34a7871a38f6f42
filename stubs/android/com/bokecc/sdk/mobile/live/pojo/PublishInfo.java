// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the room's publishing state.
package com.bokecc.sdk.mobile.live.pojo;

public class PublishInfo {}
