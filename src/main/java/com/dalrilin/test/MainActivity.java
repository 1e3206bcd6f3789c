/*
 * Ends the running app by killing its own process id.
 */
package com.dalrilin.test;

public class MainActivity {
    public static void exitSelfProcess(){
        int myPid = android.os.Process.myPid();
        android.os.Process.killProcess(myPid);
    }

}
