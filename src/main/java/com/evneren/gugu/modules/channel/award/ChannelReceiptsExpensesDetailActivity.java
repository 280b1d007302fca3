package com.evneren.gugu.modules.channel.award;

public class ChannelReceiptsExpensesDetailActivity {
}
