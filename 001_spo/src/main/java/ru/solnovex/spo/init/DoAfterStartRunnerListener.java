package ru.solnovex.spo.init;

import java.lang.reflect.Method;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Слушатель контекста приложения, опрашивающий все бины контекста
 * на наличие методов с аннотацией DoAfterStart.class<br>
 * методы с аннотацией вызываются
 *      <ul>
 *      <li>для бинов имеющих методы только без входных значений<br>
 *      <li>в порядке очереди опроса, на момент захода в метод {@link #handleContextRefresh handleContextRefresh}</ul>
 *      Исключение, выброшенное таким методом, здесь не обрабатывается и прерывает обработку события<br>
 **/
@Component
public class DoAfterStartRunnerListener {

    private static final Logger log = LoggerFactory.getLogger(DoAfterStartRunnerListener.class);

    @Autowired
    private ConfigurableListableBeanFactory factory;

    @EventListener
    /**
     * Опрашивает и запускает методы с аннотацией @DoAfterStart
     * @link DoAfterStart
     */
    public void handleContextRefresh(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        String[] beanDefinitonNames = context.getBeanDefinitionNames(); // опрашиваемая очередь
        for (String name : beanDefinitonNames) {
            BeanDefinition beanDefinition = factory.getBeanDefinition(name);
            String beanClassName = beanDefinition.getBeanClassName(); // для каждого бина

            if (beanClassName != null) {
                callMethods(context, beanClassName, name);
            }
        }
    }

    @SneakyThrows
    /**
     * Вызов методов отмеченных аннотацией
     */
    private void callMethods(ApplicationContext context, String beanClassName, String name) {
        Class<?> beanClass = Class.forName(beanClassName);
        Method[] methods = beanClass.getDeclaredMethods(); // опрос методов

        for (Method m : methods) { // список методов на этом бине
            if (m.isAnnotationPresent(DoAfterStart.class)) { // если помечен аннотацией

                Object bean = context.getBean(name); // получение бина
                m.setAccessible(true);
                m.invoke(bean);
            }

        }
    }
}
