/*
 * Runs startup hooks once the Spring context has refreshed. It walks every bean definition name in
 * the refreshed context and loads the class named by that definition. It then invokes, with no
 * arguments, each method declared on that class that carries DoAfterStart, on the bean taken from
 * the context. Definitions without a class name are skipped.
 */
package ru.solnovex.spo.dc.init;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import lombok.SneakyThrows;

@Component
public class DoAfterStartRunnerListener {

	private static final Logger log = LoggerFactory.getLogger(DoAfterStartRunnerListener.class);

	@Autowired
	private ConfigurableListableBeanFactory factory;

	@SneakyThrows
	@EventListener
	public void handleContextRefresh(ContextRefreshedEvent event) {

		ApplicationContext context = event.getApplicationContext();

		String[] beanDefinitonNames = context.getBeanDefinitionNames();

		for (String name : beanDefinitonNames) {
			BeanDefinition beanDefinition = factory.getBeanDefinition(name);

			String beanClassName = beanDefinition.getBeanClassName();

			// A definition may carry no class name, and such beans get no hooks called.
			if (beanClassName != null) {

				callMethods(context, beanClassName, name);
			}

		}
	}

	@SneakyThrows
	private void callMethods(ApplicationContext context, String beanClassName, String name) {
		Class<?> beanClass = Class.forName(beanClassName);
		// getDeclaredMethods returns only methods declared on this class, not inherited ones, and
		// includes private ones, which is why setAccessible is needed. Because invoke passes no
		// arguments, annotated methods must take none, and checked exceptions escape through
		// SneakyThrows.
		for (Method method : beanClass.getDeclaredMethods()) {

			if (method.isAnnotationPresent(DoAfterStart.class)) {
				// The bean is fetched only when an annotated method is found, so beans without
				// hooks are never requested here.
				Object bean = context.getBean(name);
				method.setAccessible(true);
				method.invoke(bean);
			}

		}
	}

}
