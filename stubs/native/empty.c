/* Stand-in for the native libraries libmegjb.so (the Unicom pay SDK's) and libtestcpp.so (the
 * cocos2d-x game's): empty, so that System.loadLibrary finds them. The build makes both from it. */
