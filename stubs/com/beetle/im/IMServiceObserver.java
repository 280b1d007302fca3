// Stand-in for the GoBelieve IM SDK (com.beetle.im): a small working client of the back end's IM server (see IMService).
package com.beetle.im;

public interface IMServiceObserver {
    void onConnectState(IMService.ConnectState state);
}
