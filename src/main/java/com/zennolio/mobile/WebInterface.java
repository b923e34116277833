/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.zennolio.mobile;

public class WebInterface {

    public WebInterface(){


    }

}
