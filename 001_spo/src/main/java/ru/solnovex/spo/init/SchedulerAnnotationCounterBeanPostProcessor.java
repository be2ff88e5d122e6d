/*
 * Counts the declared methods carrying @Scheduled or @DynamicScheduler on every bean that passes
 * through Spring's post-processing, adding each to the shared
 * SchedulingConfigurerConfiguration.POOL_SIZE counter before the bean's init callbacks run, and
 * returns each bean unchanged.
 */
package ru.solnovex.spo.init;

import java.util.Arrays;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.SchedulingConfigurerConfiguration;

@Component
public class SchedulerAnnotationCounterBeanPostProcessor implements BeanPostProcessor {

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        findScheduledAnnotations(bean);
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        return bean;
    }

    private void findScheduledAnnotations(Object bean) {
        // Uses getDeclaredMethods, so inherited methods are not counted; a bean declaring two
        // @Scheduled methods raises the counter by two.
        Arrays.stream(bean.getClass().getDeclaredMethods()).filter(method ->
                        method.isAnnotationPresent(Scheduled.class) || method.isAnnotationPresent(DynamicScheduler.class))
                .forEach(method -> SchedulingConfigurerConfiguration.POOL_SIZE.incrementAndGet());
    }
}
