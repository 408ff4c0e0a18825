package com.drarevo.defineezan.objects;

/**
 * Only the element type of EzanVideolari's unused video_list; it holds nothing.
 */
public class EzanVideoObject {
}
