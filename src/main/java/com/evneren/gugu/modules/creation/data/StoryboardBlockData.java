/*
 * Storyboard block type that only passes the fixed "block_storyboard" key to BlockData.
 */
package com.evneren.gugu.modules.creation.data;

public class StoryboardBlockData extends BlockData {

    private static final long serialVersionUID = 7290680866167346335L;

    public StoryboardBlockData() {
        super("block_storyboard");
    }

}
