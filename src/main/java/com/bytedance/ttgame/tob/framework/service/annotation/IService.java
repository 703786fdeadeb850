package com.bytedance.ttgame.tob.framework.service.annotation;

/** Marks a service the host's ServiceManager hands out. */
public interface IService {
}
