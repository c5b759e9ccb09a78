package com.lorbera.repository.eventbus;

/**
 * 资源库界面 eventbus的event类型  (事件发布常量类)
 */
public class RepositoryEventConstants {
}
