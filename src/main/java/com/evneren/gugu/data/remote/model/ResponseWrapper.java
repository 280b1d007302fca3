package com.evneren.gugu.data.remote.model;

public class ResponseWrapper<T> {
}
