package ru.solnovex.spo.dc.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

@Service
@RequiredArgsConstructor
public class CommandHelper {

    private final SystemService systemService;

    /**
     * Запускает процесс и возвращает последние 4096 символов его вывода
     * (stdout и stderr объединены), дублируя вывод в System.out.
     *
     * @param timeout таймаут на выполнение команды (сек)
     * @param cmdarray параметры, которые передаются в системный вызов
     */
    public String launch(int timeout, String... cmdarray) throws IOException, InterruptedException {
        final int bufferSize = 4096;
        StringBuilder history = new StringBuilder(bufferSize);

        byte[] buffer = new byte[256];

        ProcessBuilder processBuilder = new ProcessBuilder(cmdarray);
        processBuilder.redirectErrorStream(true);

        Process process = processBuilder.start();

        // Drains the merged output while the process runs, so a full pipe cannot stall it. Only
        // the last 4096 characters are kept, trimmed from the front.
        Thread reader = new Thread(() -> {
            try(InputStream in = process.getInputStream()) {
                while (true) {
                    int r = in.read(buffer);
                    if (r <= 0) {
                        break;
                    } else {
                        synchronized (history) {
                            history.append(new String(buffer, 0, r));
                            if(history.length() > bufferSize) { // Чтобы история не распухла до бесконечности
                                history.delete(0, history.length() - bufferSize);
                            }
                        }
                        System.out.write(buffer, 0, r);
                    }
                }
            } catch (IOException e) {
                // поток вывода закрыт
            }
        });
        // Daemon, so a reader stuck on an open stream does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();

        if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // This can wait up to the timeout again, so the call may take about twice the timeout.
        reader.join(TimeUnit.SECONDS.toMillis(timeout));

        synchronized (history) {
            return history.toString();
        }
    }

    private final static String TIMEOUT_ERROR = "Timeout error";

    /**
     * Выполнение команды
     *
     * @param cmd выполняемая команда
     * @return результат выполнения
     * @throws IOException ошибка выполнения
     */
    public String execCommand(String cmd) throws IOException {
        try {
            Process proc = getProcess(cmd);
            // Stderr is read on another thread while stdout is read here, so neither pipe can fill
            // and block the process. The result is stdout followed by stderr.
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> getValue(proc.getErrorStream()));
            String out = getValue(proc.getInputStream());
            // Stdout has already been read to the end, so the 1800 s limit only starts once stdout
            // closes. If it expires, the output is returned as usual.
            proc.waitFor(1800L, TimeUnit.SECONDS);
            return out + err.join();
        } catch (InterruptedException ex) {
            // Only interruption produces this text. It is not produced when waitFor runs out.
            return TIMEOUT_ERROR;
        }
    }

    private static String getValue(InputStream is) {
        // The "\A" delimiter makes next() return the whole stream. An empty stream gives "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        String value = "";
        if (scanner.hasNext()) {
            value = scanner.next();
        }
        return value;
    }

    /**
     * Запуск команды
     *
     * @param cmd команда
     * @return запущенный процесс
     * @throws IOException ошибка запуска
     * @throws InterruptedException прерывание ожидания
     */
    private Process getProcess(String cmd) throws IOException, InterruptedException {
        String[] arr = systemService.getFullCmd(cmd);
        return Runtime.getRuntime().exec(arr);
    }

}
