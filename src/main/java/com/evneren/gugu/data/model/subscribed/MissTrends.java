/*
 * Pairs one ConcernUserMessage with a list of such messages.
 */
package com.evneren.gugu.data.model.subscribed;

import java.util.List;

public class MissTrends {
    public ConcernUserMessage message;
    public List<ConcernUserMessage> users;
}
