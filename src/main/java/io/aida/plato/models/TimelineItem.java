package io.aida.plato.models;

import io.aida.plato.components.likes.ComponentItem;

public interface TimelineItem extends Comparable<TimelineItem>, ComponentItem {
}
