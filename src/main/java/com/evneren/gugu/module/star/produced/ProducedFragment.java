package com.evneren.gugu.module.star.produced;

public class ProducedFragment {
}
