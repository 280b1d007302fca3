package com.evneren.gugu.common.widget.elementshop;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.elementshop.BaseData}: an item of an
 * indicator list, with its tag and whether it is selected.
 */
public class BaseData extends com.evneren.gugu.widget.elementshop.BaseData {
    private static final long serialVersionUID = 1L;
}
