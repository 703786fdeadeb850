package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Marks a type that the host's ServiceManager hands out.
 */
public interface IService {
}
