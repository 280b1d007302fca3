package com.evneren.gugu.model;

import java.io.Serializable;

/**
 * An entry of the cloud comics list.
 */
public class CloudComicsListInfo implements Serializable {
}
