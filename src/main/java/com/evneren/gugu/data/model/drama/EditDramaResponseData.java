/*
 * An empty model: a response parsed into it keeps no data.
 */
package com.evneren.gugu.data.model.drama;

public class EditDramaResponseData {
}
