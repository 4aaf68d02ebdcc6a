package br.com.zenmeren.movefiles;

/**
 * Descreve um diretório de origem, e seu comportamento ao realizar a varredura
 * e cópia dos arquivos.
 * 
 */
public class Diretorio {

    /**
     * Diretório com os arquivos a serem organizados.
     */
    private String diretorioOrigem;

    /**
     * Diretório que receberá os arquivos organizados. Em branco se necessário
     * organizar o mesmo diretório de origem.
     */
    private String diretorioDestino;

    /**
     * Minutos mínimos de idade para que o arquivo seja manipulado.
     */
    private String idadeMinima;

    /**
     * Formato de organização como classificar os arquivos, em subpastas,
     * usando-se o padrão SimpleDateFormat.
     * 
     * @see java.text.SimpleDateFormat
     */
    private String divisaoPastas;

    /**
     * Expressão regular que define quais arquivos fazem parte do diretório.
     */
    private String formatoArquivo;

    /**
     * Indica se subdiretórios do diretório de origem também devem ser
     * monitorados.
     */
    private Boolean recursivo;

    /**
     * Intervalo em segundos no qual o diretório será verificado em busca de
     * arquivos a serem movidos.
     */
    private Long intervaloMonitoramento;

    /**
     * Intervalo em segundos no qual o diretório será monitorado para saber
     * se há chegada de arquivos. Trabalhado em conjunto com
     * <code>destinatarioMonitoramentoSemArquivo</code>.
     */
    private Long intervaloMonitoramentoSemArquivo;

    /**
     * Destinatário que receberá um alerta no caso de não haver movimentação de
     * arquivos em um intervalo de tempo definido por
     * <code>intervaloMonitoramentoSemArquivo</code>.
     */
    private String destinatarioMonitoramentoSemArquivo;

    /**
     * Dia da semana para validar o monitoramento.
     */
    private String diaDaSemanaMonitoramento;

    /**
     * CNPJ da organização proprietária do diretório monitorado
     */
    private String cnpjMonitorado;

    /**
     * Indica se subpastas vazias devem ser apagadas.
     */
    private Boolean apagarSubPasta;

    /**
     * Comma-separated day numbers (1 = Sunday). A blank value reaches MoveFiles as "", which never
     * matches a day, so the no-file alert never fires.
     */
    public String getDiaDaSemanaMonitoramento() {
        return diaDaSemanaMonitoramento;
    }

    public void setDiaDaSemanaMonitoramento(String diaDaSemanaMonitoramento) {
        this.diaDaSemanaMonitoramento = diaDaSemanaMonitoramento;
    }

    public String getDestinatarioMonitoramentoSemArquivo() {
        return destinatarioMonitoramentoSemArquivo;
    }

    public void setDestinatarioMonitoramentoSemArquivo(
            String destinatarioMonitoramentoSemArquivo) {
        this.destinatarioMonitoramentoSemArquivo =
                destinatarioMonitoramentoSemArquivo;
    }

    public String getDiretorioOrigem() {
        return diretorioOrigem;
    }

    public void setDiretorioOrigem(String diretorioOrigem) {
        this.diretorioOrigem = diretorioOrigem;
    }

    /**
     * A blank destination makes MoveFiles organize the files inside the origin directory itself.
     */
    public String getDiretorioDestino() {
        return diretorioDestino;
    }

    public void setDiretorioDestino(String diretorioDestino) {
        this.diretorioDestino = diretorioDestino;
    }

    /**
     * Kept as text because it comes straight from XML. MoveFiles parses it with Integer.parseInt
     * for every file checked, so a non-numeric value throws there. A blank value falls back to 5
     * minutes.
     */
    public String getIdadeMinima() {
        return idadeMinima;
    }

    public void setIdadeMinima(String idadeMinima) {
        this.idadeMinima = idadeMinima;
    }

    public String getDivisaoPastas() {
        return divisaoPastas;
    }

    public void setDivisaoPastas(String divisaoPastas) {
        this.divisaoPastas = divisaoPastas;
    }

    public String getFormatoArquivo() {
        return formatoArquivo;
    }

    public void setFormatoArquivo(String formatoArquivo) {
        this.formatoArquivo = formatoArquivo;
    }

    /**
     * A null value is treated as false by MoveFiles.
     */
    public Boolean getRecursivo() {
        return recursivo;
    }

    public void setRecursivo(Boolean recursivo) {
        this.recursivo = recursivo;
    }

    /**
     * Given in seconds, and MoveFiles multiplies it by 1000. A null value becomes 10 seconds.
     */
    public Long getIntervaloMonitoramento() {
        return intervaloMonitoramento;
    }

    public void setIntervaloMonitoramento(Long intervaloMonitoramento) {
        this.intervaloMonitoramento = intervaloMonitoramento;
    }

    /**
     * Given in seconds. A null or 0 value turns the no-file alert off, because MoveFiles only
     * checks it when it is greater than 0.
     */
    public Long getIntervaloMonitoramentoSemArquivo() {
        return intervaloMonitoramentoSemArquivo;
    }

    public void setIntervaloMonitoramentoSemArquivo(
            Long intervaloMonitoramentoSemArquivo) {
        this.intervaloMonitoramentoSemArquivo =
                intervaloMonitoramentoSemArquivo;
    }

    /**
     * A blank value is reported as "Nao informado" in the alert e-mail.
     */
    public String getCnpjMonitorado() {
        return cnpjMonitorado;
    }

    public void setCnpjMonitorado(String cnpjMonitorado) {
        this.cnpjMonitorado = cnpjMonitorado;
    }

    public Boolean getApagarSubPasta() {
        return apagarSubPasta;
    }

    public void setApagarSubPasta(Boolean apagarSubPasta) {
        this.apagarSubPasta = apagarSubPasta;
    }

}
