/*
 * Periodically moves aged files that match a name pattern from a source folder into date-named
 * subfolders of a destination, and emails an alert when no file has moved for a set time. The
 * constructor turns a Diretorio into ready values: seconds become milliseconds, and blank fields
 * get defaults. run then loops over varrerDiretorio, which collects candidates, moves each through
 * a temporary folder, and checks the no-file alert. horarioInicial and quantidadeDeEmailsEnviados
 * carry the alert state from one scan to the next; only this instance's thread reads or writes
 * them.
 */
package br.com.zenmeren.movefiles;

import br.com.zenmeren.exception.FalhaEmailException;
import br.com.zenmeren.removefiles.RemoveFilesUtil;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.email.IEmail;
import br.com.zenmeren.util.email.IEmailAdapter;
import br.com.zenmeren.util.email.MailManager;
import br.com.zenmeren.util.email.SimpleMail;
import br.com.zenmeren.util.enuns.ModoEnvioEmail;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Move os arquivos do diretorio configurado.
 * 
 */
public class MoveFiles implements Runnable {

    private static final Logger LOG = Logger.getLogger(MoveFiles.class);

    private final File diretorioOrigem;

    private final File diretorioDestino;

    private final boolean recursivo;

    private final String idadeMinima;

    private final String formatoArquivo;

    /**
     * Held in milliseconds; the constructor multiplies the configured seconds by 1000.
     */
    private final Long intervaloMonitoramento;

    private final String divisaoPastas;
    /**
     * Inicio da definicoes do monitoramento.
     */
    private final Long intervaloMonitoramentoSemArquivo;
    /**
     * Day numbers as Calendar.DAY_OF_WEEK counts them, 1 for Sunday through 7 for Saturday; an
     * empty string means the alert never fires.
     */
    private final String diaDaSemanaMonitoramento;
    /**
     * Default minimum age in minutes, used when idadeMinima is blank.
     */
    private final int MIN_IDADE = 5;
    /**
     * Time of the last scan that found files, or of the start of run; the alert deadlines are
     * measured from it.
     */
    private Long horarioInicial;
    private String destinatarioMonitoramentoSemArquivo;
    /**
     * Alerts sent since the last scan that found files; it caps the alerts at three and picks each
     * one's delay.
     */
    private int quantidadeDeEmailsEnviados;
    private String cnpjMonitorado;
    /**
     * These SMTP settings go to the SimpleMail constructor in enviarEmailTemplate, where usarSsl
     * comes before usarTls.
     */
    private String host = "smtp.googlemail.com";
    private String remetente = "naoresponder@mailer.example";
    private String user = "naoresponder@mailer.example";
    private String senha = "CHANGE_ME";
    private int porta = 465;
    private boolean usarTls = false;
    private boolean usarSsl = true;
    private boolean usarStartTls = false;

    /**
     * @param dir
     *            artibutos de configuracao de diretórios vindos do xml.
     */
    public MoveFiles(Diretorio dir) {

        if (StringUtils.isNotEmpty(dir.getCnpjMonitorado())) {
            cnpjMonitorado = dir.getCnpjMonitorado();
        } else {
            // Placeholder that the alert email shows when no CNPJ is configured.
            cnpjMonitorado = "Nao informado";
        }

        recursivo =
                dir.getRecursivo() != null ? dir.getRecursivo().booleanValue()
                        : false;
        // A null origin path makes this File constructor throw NullPointerException, so
        // construction fails.
        diretorioOrigem = new File(dir.getDiretorioOrigem());

        // A blank destination reuses the origin, so files are arranged in date subfolders inside
        // the same tree.
        if (StringUtils.isNotBlank(dir.getDiretorioDestino())) {
            diretorioDestino = new File(dir.getDiretorioDestino());
        } else {
            diretorioDestino = new File(dir.getDiretorioOrigem());
        }
        // Must run after both File fields are set. A failure here is only logged, and the object
        // is still built.
        garatirExistenciaOrigemDestino();
        this.idadeMinima = dir.getIdadeMinima();
        this.formatoArquivo = dir.getFormatoArquivo();
        this.divisaoPastas = dir.getDivisaoPastas();

        if (dir.getIntervaloMonitoramento() != null) {
            // Example: 30 configured seconds become 30000 ms; a missing value gives 10000 ms.
            this.intervaloMonitoramento =
                    dir.getIntervaloMonitoramento() * 1000L;
        } else {
            this.intervaloMonitoramento = 10L * 1000L;
        }

        if (dir.getIntervaloMonitoramentoSemArquivo() != null) {
            this.intervaloMonitoramentoSemArquivo =
                    dir.getIntervaloMonitoramentoSemArquivo() * 1000L;
        } else {
            // No configured interval leaves the alert turned off.
            this.intervaloMonitoramentoSemArquivo = 0L;

        }

        this.destinatarioMonitoramentoSemArquivo =
                dir.getDestinatarioMonitoramentoSemArquivo();
        if (StringUtils.isNotBlank(dir.getDiaDaSemanaMonitoramento())) {
            this.diaDaSemanaMonitoramento = dir.getDiaDaSemanaMonitoramento();
        } else {
            // Stored as an empty string rather than null, so diaDeMonitoramento and getDias can
            // call methods on it without a null check.
            this.diaDaSemanaMonitoramento = "";
        }

    }

    private void garatirExistenciaOrigemDestino() {
        try {
            Arquivo.garantirExistencia(diretorioOrigem, true);
            Arquivo.garantirExistencia(diretorioDestino, true);
        } catch (IOException e) {
            LOG.error(
                    "Falha ao garantir a existencia do diretorio de origem ou de destino: ",
                    e);
        }
    }

    @Override
    public void run() {
        // Starts the no-file clock when the thread starts, not when the object is built.
        horarioInicial = System.currentTimeMillis();
        while (true) {
            long startTime = System.currentTimeMillis();
            LOG.debug("VarrerDiretorio - inicio");
            varrerDiretorio();
            LOG.debug("VarrerDiretorio - fim");

            // Subtracts the scan's own duration so scans start at a fixed rate. Example: an
            // interval of 10000 ms and a scan of 3000 ms give a 7000 ms sleep. A scan longer than
            // the interval gives a negative value, and the next scan starts at once.
            long waitTime = intervaloMonitoramento
                    - System.currentTimeMillis() + startTime;
            LOG.debug("Interrompendo monitoramento. Volto a monitorar em "
                    + (intervaloMonitoramento / 1000L) + " segundos.");
            if (waitTime > 0) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    LOG.error(
                            "Thread interrompida, finalizando execucao: ", e);
                    // Restores the interrupt flag before leaving the loop, which ends the thread.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Método recursivo para monitorar os subdiretorioes.
     * 
     * @param diretorioOrigem
     *            diretorio monitorado.
     * @param files
     *            listagem de todos os arquivos a serem movidos nos
     *            subdiretorios.
     */
    private void pegaArquivosSubdir(File diretorioOrigem,
            ArrayList<File> files) {
        // One timestamp for the whole call, so every file in this folder is aged against the same
        // instant.
        final long now = new Date().getTime();
        File[] filesOrig = diretorioOrigem.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                // A file qualifies only if its age in minutes is strictly greater than the minimum
                // and its whole name matches the pattern. A file whose path already has the
                // year/month/day layout is left out, so files already placed in a destination
                // under the origin are not moved again.
                return file.isFile()
                        && Data.calcularMinutos(file.lastModified(), now) > getIdadeMinima()
                        && file.getName().matches(
                                getFormatoArquivo())
                        && !MoveFilesUtil.arquivoJaOrganizado(file);
            }
        });
        // listFiles returns null when the path is not a readable directory, so that case adds
        // nothing.
        if (filesOrig != null && filesOrig.length != 0) {
            for (File itFile : filesOrig) {
                LOG.debug(MessageFormat.format("Encontrado arquivo {0} no diretorio {1}", itFile.getName(), itFile.getParent()));
                files.add(itFile);
            }
        }
        File[] dirsOrig = diretorioOrigem.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (dirsOrig != null && dirsOrig.length != 0) {
            for (File itDirs : dirsOrig) {
                // Each subfolder is searched in depth, and its files go into the same shared list.
                pegaArquivosSubdir(itDirs, files);
            }
        }

    }

    private void varrerDiretorio() {

        // Capturando arquivos a serem copiados, depois de garantir que estao
        // prontos para copia aplicando a regra padrao de idade minima de 5
        // minutos.
        ArrayList<File> files = new ArrayList<File>();

        // Locks this instance only while the file list is being built.
        synchronized (this) {
            final long now = new Date().getTime();
            if (recursivo) {
                LOG.debug("Busca recursiva em subdiretorios - inicio");
                pegaArquivosSubdir(diretorioOrigem, files);
                LOG.debug("Busca recursiva em subdiretorios - fim");
            } else {
                File[] filesArray = diretorioOrigem.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        // Same age and name rules as pegaArquivosSubdir, for the top folder only.
                        return file.isFile()
                                && Data.calcularMinutos(file.lastModified(), now) > getIdadeMinima()
                                && file.getName().matches(
                                        getFormatoArquivo());
                    }
                });

                if (filesArray != null) {
                    for (File itFile : filesArray) {
                        files.add(itFile);
                    }
                }
            }
        }

        LOG.debug((files != null ? files.size() : "nenhum")
                + " arquivo(s) a mover");

        try {
            // Pauses briefly before moving. On interrupt the flag is restored and the scan goes
            // on; run's next Thread.sleep then throws at once and ends the loop.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            LOG.error("Thread interrompida, finalizando execucao: ", e);
            Thread.currentThread().interrupt();
        }
        /**
         * Estabele um nivel fixo de comparacao entre diretorios para MoveFiles
         */
        int nivel = 0;
        if (files.size() > 0) {
            // Atualiza a data do ultmo movimento
            horarioInicial = System.currentTimeMillis();
            quantidadeDeEmailsEnviados = 0;

            // The temporary folder is created next to the origin folder, under the origin's
            // parent.
            File dirTemp = new File(diretorioOrigem.getParent(), "tmp");
            try {
                Arquivo.garantirExistencia(dirTemp, true);
            } catch (IOException e) {
                LOG.error(
                        "Falha ao garantir existencia do diretorio de origem temporario",
                        e);
            }
            for (int i = 0; i < files.size(); i++) {
                // A file may have been removed or locked since the listing, so it is skipped and
                // not moved.
                if (!files.get(i).isFile() || !files.get(i).canRead()) {
                    continue;
                }
                String fileName = files.get(i).getName();
                LOG.info(MessageFormat.format("Movendo arquivo {0} do diretorio {1} para {2}.", fileName, diretorioOrigem,
                        diretorioDestino));

                // Mudando o arquivo para a area temporaria dentro do
                // diretorio pai.
                File fileTemp =
                        Arquivo.mover(files.get(i),
                                RemoveFilesUtil.determinarDiretorioDestino(dirTemp, files.get(i), nivel));

                File destinoProcessado =
                        RemoveFilesUtil.determinarDiretorioDestino(diretorioDestino, files.get(i), nivel);

                // The subfolder comes from the moved file's modification time. The default
                // yyyy/MM/dd gives year, month and day folders; four, two and two digits are the
                // layout arquivoJaOrganizado recognizes.
                Date date = new Date(fileTemp.lastModified());
                String subdir =
                        Data.formatar(
                                date,
                                StringUtils.isNotBlank(divisaoPastas) ? divisaoPastas
                                        : "yyyy/MM/dd");
                Arquivo.mover(fileTemp, new File(destinoProcessado, subdir));
                LOG.debug("Arquivo " + fileName + " movido.");
            }
            // Apaga os diretorios tmp do monitoramento.
            dirTemp.delete();
        }
        // verfifica o tempo de diferenca entre o horario da ultima alteracao
        // e o horario da execucao...

        if (intervaloMonitoramentoSemArquivo > 0 && diaDeMonitoramento()) {
            LOG.debug("===========================================================");
            LOG.debug("Ultimo Arquivo movido:"
                    + new Date(horarioInicial));
            LOG.debug("Quantidade de tempo para ser monitorado:"
                    + intervaloMonitoramentoSemArquivo / 1000L);
            LOG.debug("Horario Limite:"
                    + new Date(horarioInicial
                            + intervaloMonitoramentoSemArquivo));
            LOG.debug("Horario ATUAL:"
                    + new Date(System.currentTimeMillis()));

            // Extra delay for each repeat alert. With an interval of 3600000 ms (one hour), the
            // first alert comes 60 minutes after the last move, the second at 80 and the third at
            // 100.
            long intervaloMonitoramentoSemArquivoParcial = 0;
            switch (quantidadeDeEmailsEnviados) {
                case 1:
                    intervaloMonitoramentoSemArquivoParcial =
                        intervaloMonitoramentoSemArquivo / 3;
                    break;
                case 2:
                    intervaloMonitoramentoSemArquivoParcial =
                        (intervaloMonitoramentoSemArquivo / 3) * 2;
                    break;
                default:
                    break;
            }

            if (System.currentTimeMillis() > horarioInicial
                    + intervaloMonitoramentoSemArquivo
                    + intervaloMonitoramentoSemArquivoParcial) {

                // After three alerts the threshold is back to the base interval, and each scan
                // past it only logs, until a scan finds files and resets the count.
                if (quantidadeDeEmailsEnviados > 2) {
                    LOG.debug("Ja foi enviado 3 Emails para o(s) endereco(s): "
                            + this.destinatarioMonitoramentoSemArquivo);
                } else {
                    try {
                        // metodo responsavel por fazer o envio de e-mail.
                        enviarEmailTemplate();
                        // The count rises only when the call returns. Any exception, a
                        // FalhaEmailException included, skips the increment.
                        quantidadeDeEmailsEnviados++;
                        LOG.debug("********** Email enviado com sucesso!!!");
                    } catch (Exception ex) {
                        LOG.debug("********** ERRO ao enviar o email!!!"
                                + ex.getMessage(), ex);
                    }
                }
            }
            LOG.debug("===========================================================");
        }
    }

    private boolean diaDeMonitoramento() {
        Calendar calendario = new GregorianCalendar();
        int diaSemana = calendario.get(Calendar.DAY_OF_WEEK);
        // Substring check against the configured list. Example: "2,4,6" on a Wednesday (day 4)
        // returns true.
        if (this.diaDaSemanaMonitoramento.contains(String.valueOf(diaSemana))) {
            return true;
        }
        return false;
    }

    private void enviarEmailTemplate() throws FalhaEmailException {
        SimpleMail sm =
                new SimpleMail(host, remetente, user, senha, porta, usarSsl, usarTls, usarStartTls);

        try {
            // Recipients are split on semicolons, and countTokens sizes the array before it is
            // filled.
            StringTokenizer email =
                    new StringTokenizer(destinatarioMonitoramentoSemArquivo, ";");

            // contando o numero de email a serem enviados
            String to[] = new String[email.countTokens()];

            // Colocando os enderecos em um string array.
            int cont = 0;
            while (email.hasMoreTokens()) {
                to[cont] = email.nextToken();
                cont++;
            }

            IEmailAdapter iemail = new IEmailAdapter();
            iemail.setAssunto("Monitoramento MoveFiles - Pasta sem Arquivo");
            iemail.setTo(to);
            iemail.setTipo(IEmail.TipoEmail.HTML);

            MailManager mailer = new MailManager(sm);
            // Sets the mailer's send mode to ModoEnvioEmail.ASSINCRONO_MEMORIA.
            mailer.setModoEnvioEmail(ModoEnvioEmail.ASSINCRONO_MEMORIA);

            // Criando o Hash do conteudo do email
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cnpjMonitorado", cnpjMonitorado);
            params.put("diretorioOrigem", diretorioOrigem);
            params.put("diretorioDestino", diretorioDestino);
            params.put("destinatarioMonitoramentoSemArquivo",
                    destinatarioMonitoramentoSemArquivo);
            params.put("diaDaSemanaMonitoramento", getDias());
            params.put("intervaloMonitoramento", (intervaloMonitoramento / 1000L)
                    + "s");
            params.put("intervaloMonitoramentoSemArquivo",
                    (intervaloMonitoramentoSemArquivo / 1000L)
                            + "s");

            // If host lookup fails, only the machine details are left out, and the email is still
            // sent.
            try {
                params.put("currentUser", System.getProperty("user.name"));
                params.put("hostAddress", InetAddress.getLocalHost()
                        .getHostAddress());
                params.put("hostName", InetAddress.getLocalHost().getHostName());
            } catch (UnknownHostException e) {
                LOG.warn("Nao foi possivel definir informacoes da maquina", e);
            }

            mailer.enviarEmail(iemail, "monitoramento.vm", null, params);
        } catch (FalhaEmailException e) {
            LOG.error(e.getMessage(), e);
            // Rethrown after logging, so varrerDiretorio does not count the alert as sent.
            throw e;
        }

    }

    private String getDias() {
        StringTokenizer dias = new StringTokenizer(diaDaSemanaMonitoramento, ",");
        String diasDaSemana = "";

        while (dias.hasMoreTokens()) {

            // A token that is not an integer makes parseInt throw NumberFormatException, which is
            // not caught here. Numbers outside 1 to 7 are skipped.
            switch (Integer.parseInt(dias.nextToken())) {
                case 1:
                    diasDaSemana += "Domingo, ";
                    break;
                case 2:
                    diasDaSemana += "Segunda, ";
                    break;
                case 3:
                    diasDaSemana += "Terça, ";
                    break;
                case 4:
                    diasDaSemana += "Quarta, ";
                    break;
                case 5:
                    diasDaSemana += "Quinta, ";
                    break;
                case 6:
                    diasDaSemana += "Sexta, ";
                    break;
                case 7:
                    diasDaSemana += "Sábado, ";
                    break;
                default:
                    break;
            }

        }
        try {
            // Cuts the trailing ", ". Example: "Domingo, " trims to 8 characters, so substring(0,
            // 7) gives "Domingo". An empty result makes the end index -1, which throws, and the
            // catch returns "".
            return diasDaSemana.substring(0, diasDaSemana.trim().length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            LOG.error(
                    "Falha (inofensiva) ao tentar obter os dias do monitoramento: ",
                    e);
            return "";
        }
    }

    /**
     * Parsed on each call from the file filters. A value that is not numeric throws
     * NumberFormatException out of listFiles, varrerDiretorio and run, which ends the thread.
     */
    final int getIdadeMinima() {
        if (StringUtils.isNotBlank(this.idadeMinima)) {
            return Integer.parseInt(this.idadeMinima);
        } else {
            return MIN_IDADE;
        }
    }

    final String getFormatoArquivo() {
        if (StringUtils.isNotBlank(this.formatoArquivo)) {
            return formatoArquivo;
        } else {
            // A blank pattern falls back to ".*", so every file name matches.
            return MoveFilesUtil.REGEX_PADRAO;
        }
    }
}
