// Stand-in for the vendor push service (not rebuilt here): receives a state code.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
