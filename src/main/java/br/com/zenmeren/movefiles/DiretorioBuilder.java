package br.com.zenmeren.movefiles;

/**
 * Builder para facilitar a criação de objetos do tipo {@link Diretorio}.
 * 
 */
public class DiretorioBuilder {

    /**
     * One instance serves the whole builder. build() hands back this same object, so later builder
     * calls still change a Diretorio already returned.
     */
    private Diretorio diretorio = new Diretorio();

    public DiretorioBuilder origem(String diretorioOrigem) {
        diretorio.setDiretorioOrigem(diretorioOrigem);
        return this;
    }

    public DiretorioBuilder destino(String diretorioDestino) {
        diretorio.setDiretorioDestino(diretorioDestino);
        return this;
    }

    /**
     * Expressão da divisão do diretório de destino em subdiretórios, utilizando
     * um string similar ao usado pela classe {@link java.text.SimpleDateFormat}.
     * 
     * @param divisaoDePastas
     *            expressão da divisão do diretório de destino.
     */
    public DiretorioBuilder divisaoDePastas(String divisaoDePastas) {
        diretorio.setDivisaoPastas(divisaoDePastas);
        return this;
    }

    /**
     * Define um formato de arquivo para o diretório.
     * 
     * @param formatoArquivo
     *            expressão do formato de arquivo.
     */
    public DiretorioBuilder formatoArquivo(String formatoArquivo) {
        diretorio.setFormatoArquivo(formatoArquivo);
        return this;
    }

    /**
     * Idade mínima em minutos para que o arquivo possa ser movido.
     * 
     * @param idadeMinimaEmMinutos
     *            idade mínima em minutos para que o arquivo possa ser
     *            movido.
     */
    public DiretorioBuilder idadeMinima(int idadeMinimaEmMinutos) {
        // Stored as a decimal string to match the String field filled from XML. Negative values
        // are accepted and make every file old enough.
        diretorio.setIdadeMinima(String.valueOf(idadeMinimaEmMinutos));
        return this;
    }

    /**
     * Intervalo em segundos entre verificações do diretório.
     * 
     * @param intervaloMonitoramentoEmSegundos
     *            intervalo em segundos entre verificações do diretório.
     */
    public DiretorioBuilder intervaloMonitoramento(
            long intervaloMonitoramentoEmSegundos) {
        // Seconds. MoveFiles converts them to milliseconds, so 30 becomes 30000 ms between scans.
        diretorio.setIntervaloMonitoramento(intervaloMonitoramentoEmSegundos);
        return this;
    }

    /**
     * Intervalo em segundos sem chegada de arquivos até que seja enviado um
     * alerta.
     * 
     * @param intervaloMonitoramentoSemArquivoEmSegundos
     *            intervalo em segundos sem chegada de arquivos.
     */
    public DiretorioBuilder intervaloMonitoramentoSemArquivo(
            long intervaloMonitoramentoSemArquivoEmSegundos) {
        // Seconds. MoveFiles converts them to milliseconds. The first alert is due this long after
        // the last move, and the next two come a third and two thirds of it later.
        diretorio
                .setIntervaloMonitoramentoSemArquivo(intervaloMonitoramentoSemArquivoEmSegundos);
        return this;
    }

    /**
     * Método atalho para fazer o mesmo que
     * {@link #intervaloMonitoramentoSemArquivo(long)} com o argumento 0.
     * 
     * @return builder.
     */
    public DiretorioBuilder naoMonitorarPastaVazia() {
        // MoveFiles only evaluates the alert when this interval is greater than 0, so 0 disables
        // it.
        diretorio.setIntervaloMonitoramentoSemArquivo(0L);
        return this;
    }

    /**
     * Indica que a varredura do diretório deve ser feita recursiva (em
     * todos os subdiretórios).
     */
    public DiretorioBuilder recursivo() {
        diretorio.setRecursivo(true);
        return this;
    }

    /**
     * Indica que a varredura do diretório não deve ser feita em
     * subdiretórios.
     */
    public DiretorioBuilder naoRecursivo() {
        // Without this or recursivo(), the value stays null, and MoveFiles reads null as
        // non-recursive.
        diretorio.setRecursivo(false);
        return this;
    }

    /**
     * Destinatário(s) (e-mail) que tomam ciência caso não haja arquivos num
     * determinado intervalo de tempo.
     * 
     * @param destinatarioMonitoramentoSemArquivo
     *            destinatário(s) (e-mail) que tomam ciência caso não haja
     *            arquivos num determinado intervalo de tempo.
     */
    public DiretorioBuilder destinatarioMonitoramentoSemArquivo(
            String destinatarioMonitoramentoSemArquivo) {
        // Several addresses are separated by ";", because that is the delimiter the alert sender
        // splits on.
        diretorio
                .setDestinatarioMonitoramentoSemArquivo(destinatarioMonitoramentoSemArquivo);
        return this;
    }

    /**
     * Lista de inteiros que representam os dias da semana (iniciando em 1 para
     * domingo) que o diretório será monitorado, separando-os com vírgulas.
     * 
     * @param diaDaSemana
     *            lista de inteiros que representam os dias da semana que o
     *            diretório será monitorado, separando-os com vírgulas.
     */
    public DiretorioBuilder diaDaSemanaMonitoramento(String diaDaSemana) {
        // Days follow Calendar.DAY_OF_WEEK, so "2,3,4,5,6" means Monday to Friday. Numbers are
        // turned into names with Integer.parseInt, so no spaces are allowed around the commas.
        diretorio.setDiaDaSemanaMonitoramento(diaDaSemana);
        return this;
    }

    /**
     * Define o CNPJ da organização proprietária do diretório monitorado.
     * 
     * @param cnpjMonitorado
     *            CNPJ da organização monitorada.
     */
    public DiretorioBuilder cnpjMonitorado(String cnpjMonitorado) {
        diretorio.setCnpjMonitorado(cnpjMonitorado);
        return this;
    }

    /**
     * Indica que as subpastas do diretório que estiverem vazias devem ser
     * apagadas.
     */
    public DiretorioBuilder apagarSubPasta() {
        diretorio.setApagarSubPasta(true);
        return this;
    }

    /**
     * Indica que as subpastas do diretório não devem ser apagadas mesmo que
     * estejam vazias.
     */
    public DiretorioBuilder naoApagarSubPasta() {
        diretorio.setApagarSubPasta(false);
        return this;
    }

    /**
     * No validation is done. The origin must be set, because MoveFiles builds a File from it, and
     * a null path throws NullPointerException there.
     */
    public Diretorio build() {
        return diretorio;
    }
}
